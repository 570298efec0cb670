/*
 * Content server: a small stand-in for the platform server the app talks to (app config, catalog,
 * covers, issue files, bundles). It serves the files of a data folder (stubs/data) over HTTP on
 * localhost: GET /a/b.json answers with the file data/a/b.json, 404 when there is none. In text
 * files (.json, .html, .txt, .xml) it replaces "{{base}}" by its own base URL
 * (http://127.0.0.1:<port>), so the URLs inside the data point back at it whatever port it runs
 * on, and "{{NAME}}" by the app setting NAME (the URL of another stand-in, e.g. SSO_URL; see
 * fillSettings). JDK only (com.sun.net.httpserver).
 *
 * The catalog part: the folder catalog/ of the data folder holds one folder per publication group
 * (catalog/<groupId>/group.json) with one folder per issue (catalog/<groupId>/<issueId>/issue.json,
 * cover.png and the issue's files in files/). From these the server builds the catalog the app
 * loads, GET /catalog/pdfplaces.zip (a zip with pdfplaces.json: the groups with their issues and the
 * names and sizes of the issues' files), and it answers the app's cover and file URLs:
 * /pdf/published/company/<c>/pdfplace/<groupId>/pages/<issueId>/pdf-<issueId>-page-0-cover[-big].jpg
 * with the issue's cover.png, /pdf/published/company/<c>/pdfplace/<groupId>/files/<issueId>/<name>
 * with files/<name> of the issue.
 *
 * usage: java stubs.ContentServer [port (default 8089; 0 = any free port)] [data folder (default stubs/data)]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.ByteArrayOutputStream;

public final class ContentServer extends StubServer {
    private final Path dataDir;

    private ContentServer(int port, Path dataDir) throws IOException {
        super(port, "content-server", false);
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    /** Starts a server for [dataDir] on [port] (0: any free port) of 127.0.0.1. */
    public static ContentServer start(int port, Path dataDir) throws IOException {
        ContentServer content = new ContentServer(port, dataDir);
        content.serve("/", content::handle);
        return content;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if ("/catalog/pdfplaces.zip".equals(path)) {
                byte[] zip;
                try {
                    zip = catalogZip();
                } catch (IOException e) {
                    send(exchange, 500, "text/plain", ("catalog: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "application/zip", zip);
                return;
            }
            Path file = resolveCatalog(path);
            if (file == null) file = resolve(exchange.getRequestURI());
            if (file == null || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", ("not found: " + exchange.getRequestURI().getPath() + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = contentType(file);
            byte[] body = Files.readAllBytes(file);
            if (type.startsWith("text/") || type.equals("application/json")) {
                body = fillSettings(new String(body, StandardCharsets.UTF_8).replace("{{base}}", getBaseUrl())).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, type, body);
        } finally {
            exchange.close();
        }
    }

    private static final Pattern SETTING = Pattern.compile("\\{\\{([A-Z][A-Z0-9_]*)}}");
    private static java.util.Properties settings;

    /**
     * [text] with "{{NAME}}" replaced by the app setting NAME (the URL of another stand-in server,
     * e.g. SSO_URL): a system property of that name wins over the app's settings file
     * (src/main/assets/app_settings.properties); unknown names stay as they are.
     */
    static synchronized String fillSettings(String text) {
        if (settings == null) {
            settings = new java.util.Properties();
            try (java.io.Reader in = Files.newBufferedReader(Paths.get("src/main/assets/app_settings.properties"))) {
                settings.load(in);
            } catch (IOException e) {
                // without the file only system properties are known
            }
        }
        Matcher m = SETTING.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = System.getProperty(m.group(1), settings.getProperty(m.group(1)));
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        return m.appendTail(out).toString();
    }

    /** The file under the data folder for the request path; null for paths leading outside it. */
    private Path resolve(URI uri) {
        String path = uri.getPath();
        if (path == null) return null;
        Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
        return file.startsWith(dataDir) ? file : null;
    }

    private static final Pattern COVER = Pattern.compile("/pdf/published/company/\\d+/pdfplace/(\\d+)/pages/(\\d+)/pdf-\\2-page-0-cover(-big)?\\.jpg");
    private static final Pattern FILE = Pattern.compile("/pdf/published/company/\\d+/pdfplace/(\\d+)/files/(\\d+)/([^/]+)");

    /** The catalog file for a cover or issue-file URL, null for other paths. */
    private Path resolveCatalog(String path) {
        Matcher cover = COVER.matcher(path);
        if (cover.matches()) return dataDir.resolve("catalog").resolve(cover.group(1)).resolve(cover.group(2)).resolve("cover.png");
        Matcher file = FILE.matcher(path);
        if (file.matches() && !file.group(3).startsWith("."))
            return dataDir.resolve("catalog").resolve(file.group(1)).resolve(file.group(2)).resolve("files").resolve(file.group(3));
        return null;
    }

    /**
     * The catalog JSON built from catalog/, zipped as pdfplaces.json: {"groups": [group.json with
     * "documents": [issue.json with "files": [{"name", "size"}]]]}.
     */
    private byte[] catalogZip() throws IOException {
        List<String> groups = new ArrayList<>();
        for (Path groupDir : folders(dataDir.resolve("catalog"))) {
            Path groupFile = groupDir.resolve("group.json");
            if (!Files.isRegularFile(groupFile)) continue;
            List<String> documents = new ArrayList<>();
            for (Path issueDir : folders(groupDir)) {
                Path issueFile = issueDir.resolve("issue.json");
                if (!Files.isRegularFile(issueFile)) continue;
                List<String> files = new ArrayList<>();
                Path filesDir = issueDir.resolve("files");
                if (Files.isDirectory(filesDir)) {
                    try (Stream<Path> list = Files.list(filesDir)) {
                        for (Path f : (Iterable<Path>) list.sorted()::iterator)
                            if (Files.isRegularFile(f))
                                files.add("{\"name\": \"" + f.getFileName().toString().replace("\\", "\\\\").replace("\"", "\\\"")
                                        + "\", \"size\": " + Files.size(f) + "}");
                    }
                }
                documents.add(withMember(Files.readString(issueFile), "files", "[" + String.join(", ", files) + "]"));
            }
            groups.add(withMember(Files.readString(groupFile), "documents", "[" + String.join(",\n", documents) + "]"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pdfplaces.json"));
            zip.write(("{\"groups\": [" + String.join(",\n", groups) + "]}\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The JSON object [json] with the member [name]: [value] added at its end. */
    private static String withMember(String json, String name, String value) throws IOException {
        String object = json.trim();
        if (!object.startsWith("{") || !object.endsWith("}")) throw new IOException("not a JSON object: " + json);
        String body = object.substring(1, object.length() - 1).trim();
        return "{" + body + (body.isEmpty() ? "" : ", ") + "\"" + name + "\": " + value + "}";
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

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        ContentServer server = start(port, data);
        System.out.println("content server: " + server.getBaseUrl() + " serving " + server.dataDir);
    }
}
