/*
 * Coupon server: a plain stand-in for the server that redeems the app's coupon (voucher) codes
 * (lib.platform.core.policies.access.AccessPolicy.redeemCoupon). It accepts no code: every code is
 * answered as not redeemable, so no coupon gives access.
 *   POST /coupon   body {"code": ..., "appId": ...}: 200 {"status": "invalid"}
 *                  (400 when the body has no code)
 * The answers the app knows are "ok", "notValidYet", "expired" and "invalid"; this stand-in gives
 * only the last. The app finds it through the app config ("couponCheck"), which the content server
 * fills from the setting COUPON_URL. JDK only (com.sun.net.httpserver).
 *
 * usage: java stubs.CouponServer [port (default 8097; 0 = any free port)]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class CouponServer {
    private static final Pattern CODE = Pattern.compile("\\s*\\{.*\"code\"\\s*:\\s*\"[^\"]+\".*}\\s*", Pattern.DOTALL);
    private final HttpServer server;
    private volatile String lastRequest;

    private CouponServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on [port] (0: any free port) of 127.0.0.1. */
    public static CouponServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CouponServer coupons = new CouponServer(http);
        http.createContext("/", coupons::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "coupon-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return coupons;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, without a slash at the end. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The body of the last request, null before the first. */
    public String getLastRequest() {
        return lastRequest;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"/coupon".equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 404, "{\"error\": \"not found\"}");
                return;
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            lastRequest = body;
            if (CODE.matcher(body).matches()) answer(exchange, 200, "{\"status\": \"invalid\"}");
            else answer(exchange, 400, "{\"error\": \"code expected\"}");
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8097;
        CouponServer server = start(port);
        System.out.println("coupon server on " + server.getBaseUrl() + " (accepts no code)");
    }
}
