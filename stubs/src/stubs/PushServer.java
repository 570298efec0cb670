/*
 * Push registration server: a small stand-in for the push service that knows whether a device
 * wants push messages (the app's PushManager, setting PUSH_URL). It keeps the state of each device
 * as one file of a data folder (data/<device>.json, e.g. {"enabled":true}):
 *   GET /push/<device>   the device's state ({"enabled":false} for a device it does not know)
 *   PUT /push/<device>   stores the request body (a JSON object) as the device's state
 * It sends no push messages. JDK only (com.sun.net.httpserver).
 *
 * usage: java stubs.PushServer [port (default 8094; 0 = any free port)] [data folder (default stubs/data/push)]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;

public final class PushServer {
    private static final String PREFIX = "/push/";
    private final HttpServer server;
    private final Path dataDir;

    private PushServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    /** Starts a server keeping its states in [dataDir] on [port] (0: any free port) of 127.0.0.1. */
    public static PushServer start(int port, Path dataDir) throws IOException {
        Files.createDirectories(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PushServer push = new PushServer(http, dataDir);
        http.createContext(PREFIX, push::handle);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "push-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return push;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, without a slash at the end. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The state kept for [device], null when there is none. */
    public String stateOf(String device) throws IOException {
        Path file = dataDir.resolve(device + ".json");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String device = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(PREFIX.length()), "UTF-8");
            // a device is one file name of the data folder, never a way out of it
            if (device.isEmpty() || device.startsWith(".") || device.contains("/") || device.contains("\\")) {
                answer(exchange, 400, "bad device");
                return;
            }
            String method = exchange.getRequestMethod();
            if (method.equals("GET")) {
                String state = stateOf(device);
                answer(exchange, 200, state != null ? state : "{\"enabled\":false}");
            } else if (method.equals("PUT")) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
                if (!body.startsWith("{") || !body.contains("\"enabled\"")) {
                    answer(exchange, 400, "a JSON object with \"enabled\" expected");
                    return;
                }
                Path temp = dataDir.resolve(device + ".json.tmp");
                Files.write(temp, body.getBytes(StandardCharsets.UTF_8));
                Files.move(temp, dataDir.resolve(device + ".json"), StandardCopyOption.REPLACE_EXISTING);
                answer(exchange, 200, body);
            } else {
                answer(exchange, 405, "not supported: " + method);
            }
        } catch (RuntimeException e) {
            answer(exchange, 500, String.valueOf(e));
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
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8094;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/push");
        PushServer server = start(port, data);
        System.out.println("push registration server on " + server.getBaseUrl() + " keeping " + server.dataDir);
    }
}
