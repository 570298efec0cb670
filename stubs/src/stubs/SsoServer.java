/*
 * Sign-in (SSO) server: a plain stand-in for the publisher's sign-in server that checks the
 * credentials of external subscriptions (com.obnomex.app.entitlements.EntitlementChecker). It signs
 * nobody in to any rights: every login is answered as invalid credentials.
 *   POST /login             body {"username": ..., "password": ...}: 401 {"error": "invalid credentials"}
 *                           (400 when the body is not that JSON)
 *   GET  /forgot-password   a page saying that this stand-in resets no password
 * The app finds it through the app config ("ssoUrl", "forgotPassword"), which the content server
 * fills from the setting SSO_URL. JDK only (com.sun.net.httpserver).
 *
 * usage: java stubs.SsoServer [port (default 8096; 0 = any free port)]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class SsoServer extends StubServer {
    private static final Pattern CREDENTIALS =
            Pattern.compile("\\s*\\{.*\"username\"\\s*:\\s*\".*\".*\"password\"\\s*:\\s*\".*\".*}\\s*", Pattern.DOTALL);
    private volatile String lastLogin;

    private SsoServer(int port) throws IOException {
        super(port, "sso-server", false);
    }

    /** Starts a server on [port] (0: any free port) of 127.0.0.1. */
    public static SsoServer start(int port) throws IOException {
        SsoServer sso = new SsoServer(port);
        sso.serve("/", sso::handle);
        return sso;
    }

    /** The body of the last login request, null before the first. */
    public String getLastLogin() {
        return lastLogin;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("/login".equals(path) && "POST".equals(method)) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                lastLogin = body;
                if (CREDENTIALS.matcher(body).matches())
                    answer(exchange, 401, "application/json", "{\"error\": \"invalid credentials\"}");
                else
                    answer(exchange, 400, "application/json", "{\"error\": \"username and password expected\"}");
            } else if ("/forgot-password".equals(path) && "GET".equals(method)) {
                answer(exchange, 200, "text/html", "<html><body><h1>Forgot your password?</h1>"
                        + "<p>This is the stand-in of the sign-in server: it resets no password.</p></body></html>");
            } else {
                answer(exchange, 404, "text/plain", "not found: " + path + "\n");
            }
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8096;
        SsoServer server = start(port);
        System.out.println("sign-in server on " + server.getBaseUrl() + " (signs nobody in)");
    }
}
