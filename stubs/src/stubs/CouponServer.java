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

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class CouponServer extends StubServer {
    private static final Pattern CODE = Pattern.compile("\\s*\\{.*\"code\"\\s*:\\s*\"[^\"]+\".*}\\s*", Pattern.DOTALL);
    private volatile String lastRequest;

    private CouponServer(int port) throws IOException {
        super(port, "coupon-server", false);
    }

    /** Starts a server on [port] (0: any free port) of 127.0.0.1. */
    public static CouponServer start(int port) throws IOException {
        CouponServer coupons = new CouponServer(port);
        coupons.serve("/", coupons::handle);
        return coupons;
    }

    /** The body of the last request, null before the first. */
    public String getLastRequest() {
        return lastRequest;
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
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8097;
        CouponServer server = start(port);
        System.out.println("coupon server on " + server.getBaseUrl() + " (accepts no code)");
    }
}
