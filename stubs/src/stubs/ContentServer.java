/*
 * Content server: a small stand-in for the platform server the app talks to (app config, catalog,
 * covers, issue files, bundles). It serves the files of a data folder (stubs/data) over HTTP on
 * localhost: GET /a/b.json answers with the file data/a/b.json, 404 when there is none. In text
 * files (.json, .html, .txt, .xml) it replaces "{{base}}" by its own base URL
 * (http://127.0.0.1:<port>), so the URLs inside the data point back at it whatever port it runs
 * on. JDK only (com.sun.net.httpserver).
 *
 * usage: java stubs.ContentServer [port (default 8089; 0 = any free port)] [data folder (default stubs/data)]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class ContentServer {
    private final HttpServer server;
    private final Path dataDir;

    private ContentServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    /** Starts a server for [dataDir] on [port] (0: any free port) of 127.0.0.1. */
    public static ContentServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer content = new ContentServer(http, dataDir);
        http.createContext("/", content::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return content;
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

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = resolve(exchange.getRequestURI());
            if (file == null || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", ("not found: " + exchange.getRequestURI().getPath() + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = contentType(file);
            byte[] body = Files.readAllBytes(file);
            if (type.startsWith("text/") || type.equals("application/json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, type, body);
        } finally {
            exchange.close();
        }
    }

    /** The file under the data folder for the request path; null for paths leading outside it. */
    private Path resolve(URI uri) {
        String path = uri.getPath();
        if (path == null) return null;
        Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
        return file.startsWith(dataDir) ? file : null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".epub")) return "application/epub+zip";
        if (name.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        ContentServer server = start(port, data);
        System.out.println("content server: " + server.getBaseUrl() + " serving " + server.dataDir);
    }
}
