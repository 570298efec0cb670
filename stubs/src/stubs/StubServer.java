/*
 * What the stand-in servers of this folder share: a JDK HttpServer (com.sun.net.httpserver) on
 * 127.0.0.1 whose requests run on daemon threads named after the server, its port and base URL,
 * stopping it, writing an answer, and listing the folders of the catalog data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.stream.Stream;

abstract class StubServer {
    final HttpServer server;

    /** Binds [port] (0: any free port) of 127.0.0.1; [serial]: one request at a time, on one thread. */
    StubServer(int port, String threadName, boolean serial) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ThreadFactory threads = r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        };
        server.setExecutor(serial ? Executors.newSingleThreadExecutor(threads) : Executors.newCachedThreadPool(threads));
    }

    /** Starts serving the requests under [path] with [handler]. */
    void serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
        server.start();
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

    /** Answers [status] with [body] of [type]; no body for an empty one or for a HEAD request. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean none = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The sub-folders of [dir] in the order of their names (numbers by value). */
    static List<Path> folders(Path dir) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.isDirectory(dir)) return result;
        try (Stream<Path> list = Files.list(dir)) {
            list.filter(Files::isDirectory).forEach(result::add);
        }
        result.sort((a, b) -> {
            String x = a.getFileName().toString(), y = b.getFileName().toString();
            return x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
        });
        return result;
    }
}
