/*
 * Config store server: a small stand-in for the config store of the platform's life services,
 * which keeps the switches of each device (e.g. INAPP: 1 when the user allows anonymous usage
 * statistics; the app's ConfigStore, setting CONFIG_STORE_URL). It keeps them as one file of a
 * data folder (data/<device>.json, e.g. {"INAPP":1}):
 *   GET /switches/<device>   the device's switches ({"INAPP":0} for a device it does not know)
 *   PUT /switches/<device>   stores the request body (a JSON object) as the device's switches
 * JDK only (com.sun.net.httpserver).
 *
 * usage: java stubs.ConfigStoreServer [port (default 8095; 0 = any free port)] [data folder (default stubs/data/switches)]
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

public final class ConfigStoreServer {
    private static final String PREFIX = "/switches/";
    private final HttpServer server;
    private final Path dataDir;

    private ConfigStoreServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    /** Starts a server keeping its switches in [dataDir] on [port] (0: any free port) of 127.0.0.1. */
    public static ConfigStoreServer start(int port, Path dataDir) throws IOException {
        Files.createDirectories(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ConfigStoreServer store = new ConfigStoreServer(http, dataDir);
        http.createContext(PREFIX, store::handle);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "config-store-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return store;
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

    /** The switches kept for [device], null when there is none. */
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
                answer(exchange, 200, state != null ? state : "{\"INAPP\":0}");
            } else if (method.equals("PUT")) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
                if (!body.startsWith("{") || !body.contains("\"INAPP\"")) {
                    answer(exchange, 400, "a JSON object with \"INAPP\" expected");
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
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/switches");
        ConfigStoreServer server = start(port, data);
        System.out.println("config store server on " + server.getBaseUrl() + " keeping " + server.dataDir);
    }
}
