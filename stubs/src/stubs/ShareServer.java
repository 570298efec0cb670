/*
 * Share server: a small stand-in for the share-token service that turns an article of the PDF
 * article view into a public web link (com.obnomex.app.util.WebArticleShareHelper).
 *   POST /token          form fields issueId, rmId, timestamp[, signature]: a new random token for
 *                        that article, kept in <data folder (or a state folder)>/share/tokens.properties; answers
 *                        {"token": "..."}; 400 without issueId or rmId. When the server has a key,
 *                        signature must be the hex HMAC-SHA256 of "issueId:rmId:timestamp" under
 *                        it (403 otherwise).
 *   GET  /article/<token> the shared article as a web page: title, subtitle and text of the item
 *                        with that rmId in the issue's media.json, found under the data folder (the
 *                        issue is the one whose "issueId", or else folder name, is the token's);
 *                        404 for an unknown token or article.
 * JDK only (com.sun.net.httpserver).
 *
 * usage: java stubs.ShareServer [port (default 8098; 0 = any free port)] [data folder (default stubs/data)] [key]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ShareServer extends StubServer {
    private final Path dataDir;
    private final Path tokenFile;
    private final String key;
    private final SecureRandom random = new SecureRandom();

    private ShareServer(int port, Path dataDir, Path stateDir, String key) throws IOException {
        super(port, "share-server", true);
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.tokenFile = stateDir.toAbsolutePath().resolve("share").resolve("tokens.properties");
        this.key = key == null ? "" : key;
    }

    /** Starts a server on [port] (0: any free port) of 127.0.0.1; [key] empty: requests need no signature. */
    public static ShareServer start(int port, Path dataDir, String key) throws IOException {
        return start(port, dataDir, dataDir, key);
    }

    /** As above, keeping the tokens under [stateDir] (e.g. a run's temporary folder) instead of the data folder. */
    public static ShareServer start(int port, Path dataDir, Path stateDir, String key) throws IOException {
        ShareServer share = new ShareServer(port, dataDir, stateDir, key);
        share.serve("/", share::handle);
        return share;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && path.equals("/token")) {
                issueToken(exchange);
            } else if ("GET".equals(method) && path.startsWith("/article/")) {
                showArticle(exchange, URLDecoder.decode(path.substring("/article/".length()), "UTF-8"));
            } else {
                send(exchange, 404, "text/plain", "not found: " + method + " " + path + "\n");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e + "\n");
        } finally {
            exchange.close();
        }
    }

    private void issueToken(HttpExchange exchange) throws IOException {
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String issueId = form.getOrDefault("issueId", "");
        String rmId = form.getOrDefault("rmId", "");
        if (issueId.isEmpty() || rmId.isEmpty()) {
            send(exchange, 400, "text/plain", "issueId and rmId are needed\n");
            return;
        }
        if (!key.isEmpty() && !sign(issueId + ":" + rmId + ":" + form.getOrDefault("timestamp", ""))
                .equals(form.get("signature"))) {
            send(exchange, 403, "text/plain", "bad signature\n");
            return;
        }
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        synchronized (this) {
            Properties tokens = readTokens();
            tokens.setProperty(token.toString(), issueId + "\t" + rmId);
            Files.createDirectories(tokenFile.getParent());
            try (Writer out = Files.newBufferedWriter(tokenFile, StandardCharsets.UTF_8)) {
                tokens.store(out, "share tokens: token = issueId<TAB>rmId");
            }
        }
        send(exchange, 200, "application/json", "{\"token\": \"" + token + "\"}\n");
    }

    private void showArticle(HttpExchange exchange, String token) throws IOException {
        String entry;
        synchronized (this) {
            entry = readTokens().getProperty(token);
        }
        Map<?, ?> article = entry == null ? null : findArticle(entry.split("\t", 2)[0], entry.split("\t", 2)[1]);
        if (article == null) {
            send(exchange, 404, "text/plain", "no shared article " + token + "\n");
            return;
        }
        Object content = article.get("content");
        Map<?, ?> text = content instanceof Map ? (Map<?, ?>) content : new HashMap<>();
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(text.get("title"))).append("</title></head><body>\n<h1>")
                .append(escape(text.get("title"))).append("</h1>\n<h2>").append(escape(text.get("subtitle")))
                .append("</h2>\n");
        for (String paragraph : String.valueOf(text.get("body") == null ? "" : text.get("body")).split("\\n\\s*\\n")) {
            if (!paragraph.trim().isEmpty()) html.append("<p>").append(escape(paragraph.trim())).append("</p>\n");
        }
        send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>\n").toString());
    }

    /** The item with this rmId in the media.json of the issue [issueId] under the data folder, or null. */
    private Map<?, ?> findArticle(String issueId, String rmId) throws IOException {
        List<Path> mediaFiles;
        try (Stream<Path> files = Files.walk(dataDir)) {
            mediaFiles = files.filter(f -> f.getFileName().toString().equals("media.json")).collect(
                    java.util.stream.Collectors.toList());
        }
        for (Path file : mediaFiles) {
            Object media = new Json(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).value();
            if (!(media instanceof Map)) continue;
            Object id = ((Map<?, ?>) media).get("issueId");
            if (!issueId.equals(id != null ? id : file.getParent().getFileName().toString())) continue;
            Object items = ((Map<?, ?>) media).get("items");
            for (Object item : items instanceof List ? (List<?>) items : new ArrayList<>()) {
                if (item instanceof Map && rmId.equals(((Map<?, ?>) item).get("rmId"))) return (Map<?, ?>) item;
            }
        }
        return null;
    }

    private Properties readTokens() throws IOException {
        Properties tokens = new Properties();
        if (Files.isRegularFile(tokenFile)) {
            try (Reader in = Files.newBufferedReader(tokenFile, StandardCharsets.UTF_8)) {
                tokens.load(in);
            }
        }
        return tokens;
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String escape(Object text) {
        return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A reader of JSON text: objects become maps, arrays lists, numbers doubles. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    skip();
                    String name = string();
                    skip();
                    expect(':');
                    map.put(name, value());
                    skip();
                    if (s.charAt(i++) == '}') return map;
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return list;
                }
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: out.append(e);
                }
            }
            return out.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("'" + c + "' expected at " + (i - 1));
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8098;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        ShareServer share = start(port, data, args.length > 2 ? args[2] : System.getProperty("key", ""));
        System.out.println("share server on " + share.getBaseUrl() + " for " + data.toAbsolutePath());
    }
}
