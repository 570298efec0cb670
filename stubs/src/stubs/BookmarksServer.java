/*
 * Bookmarks server: a small stand-in for the cloud-bookmarks server the app synchronizes its
 * bookmarks with (com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy). It keeps each
 * user's bookmarks as files of a data folder (data/<user>/<id>.json, one JSON record each):
 *   GET    /bookmarks/<user>        all records of the user as a JSON array ([] for a new user)
 *   PUT    /bookmarks/<user>/<id>   stores the request body (a JSON record) as that bookmark
 *   DELETE /bookmarks/<user>/<id>   removes the bookmark (no error when it is not there)
 * The last write wins; the app decides between revisions. JDK only (com.sun.net.httpserver).
 *
 * usage: java stubs.BookmarksServer [port (default 8091; 0 = any free port)] [data folder (default stubs/data/bookmarks)]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class BookmarksServer extends StubServer {
    private final Path dataDir;

    private BookmarksServer(int port, Path dataDir) throws IOException {
        super(port, "bookmarks-server", true);
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    /** Starts a server keeping its bookmarks in [dataDir] on [port] (0: any free port) of 127.0.0.1. */
    public static BookmarksServer start(int port, Path dataDir) throws IOException {
        Files.createDirectories(dataDir);
        BookmarksServer bookmarks = new BookmarksServer(port, dataDir);
        bookmarks.serve("/bookmarks/", bookmarks::handle);
        return bookmarks;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getRawPath().substring("/bookmarks/".length()).split("/");
            List<String> names = new ArrayList<>();
            for (String part : parts) {
                String name = URLDecoder.decode(part, "UTF-8");
                // a name is one path element of the data folder, never a way out of it
                if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\")) {
                    answer(exchange, 400, "bad name");
                    return;
                }
                names.add(name);
            }
            String method = exchange.getRequestMethod();
            Path userDir = dataDir.resolve(names.get(0));
            if (names.size() == 1 && method.equals("GET")) {
                answer(exchange, 200, list(userDir));
            } else if (names.size() == 2 && method.equals("PUT")) {
                Files.createDirectories(userDir);
                byte[] body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
                Path file = userDir.resolve(names.get(1) + ".json");
                Path temp = userDir.resolve(names.get(1) + ".json.tmp");
                Files.write(temp, body);
                Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                answer(exchange, 200, new String(body, StandardCharsets.UTF_8));
            } else if (names.size() == 2 && method.equals("DELETE")) {
                Files.deleteIfExists(userDir.resolve(names.get(1) + ".json"));
                answer(exchange, 200, "");
            } else {
                answer(exchange, 405, "not supported: " + method + " " + exchange.getRequestURI());
            }
        } catch (RuntimeException e) {
            answer(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The user's records as one JSON array. */
    private static String list(Path userDir) throws IOException {
        StringBuilder json = new StringBuilder("[");
        if (Files.isDirectory(userDir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(userDir, "*.json")) {
                for (Path file : files) {
                    if (json.length() > 1) json.append(',');
                    json.append(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                }
            }
        }
        return json.append(']').toString();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/bookmarks");
        BookmarksServer server = start(port, data);
        System.out.println("bookmarks server on " + server.getBaseUrl() + " keeping " + server.dataDir);
    }
}
