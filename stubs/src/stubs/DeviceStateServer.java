/*
 * Device state server: a small stand-in for two services of the platform that keep one JSON record
 * per device, each started on a port of its own:
 *   "push"     the push registration server: whether a device wants push messages (the app's
 *              PushManager, setting PUSH_URL), e.g. {"enabled":true}; it sends no push messages
 *   "switches" the config store of the life services: the switches of a device (the app's
 *              ConfigStore at the served config's p4plifeApiUrl, setting CONFIG_STORE_URL), e.g.
 *              {"INAPP":1} when the user allows anonymous usage statistics
 * It keeps each record as one file of a data folder (data/<device>.json):
 *   GET /<service>/<device>   the device's record (the service's default for a device it does not know)
 *   PUT /<service>/<device>   stores the request body (a JSON object with the service's key)
 * The "switches" server (the life services' API) also keeps the in-app messages of each device
 * (the app's InAppMessageManager) as files of its data folder, data/messages/<device>/<id>.json
 * (a JSON object: "title" and "html" or "url"), and records a confirmation as <id>.confirmed:
 *   GET  /messages/<device>        the device's messages not confirmed yet, in the order of their ids:
 *                                  [{"id": <id>, "message": <the file>}, ...]
 *   POST /confirm/<device>/<id>    the message was shown: it is not sent again
 * JDK only (com.sun.net.httpserver).
 *
 * usage: java stubs.DeviceStateServer push|switches [port (default 8094 / 8095; 0 = any free port)] [data folder (default stubs/data/<service>)]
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
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public final class DeviceStateServer extends StubServer {
    private final Path dataDir;
    private final String prefix;
    /** The key every record has, and the record of a device the server does not know. */
    private final String key, unknown;

    private DeviceStateServer(int port, Path dataDir, String service) throws IOException {
        super(port, service + "-server", true);
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.prefix = "/" + service + "/";
        this.key = service.equals("push") ? "enabled" : "INAPP";
        this.unknown = service.equals("push") ? "{\"enabled\":false}" : "{\"INAPP\":0}";
    }

    /** Starts [service] ("push" or "switches") keeping its records in [dataDir] on [port] (0: any free port) of 127.0.0.1. */
    public static DeviceStateServer start(String service, int port, Path dataDir) throws IOException {
        if (!service.equals("push") && !service.equals("switches")) throw new IllegalArgumentException("no service " + service);
        Files.createDirectories(dataDir);
        DeviceStateServer states = new DeviceStateServer(port, dataDir, service);
        states.serve(states.prefix, states::handle);
        if (service.equals("switches")) {
            states.server.createContext("/messages/", states::messages);
            states.server.createContext("/confirm/", states::messages);
        }
        return states;
    }

    /** The record kept for [device], null when there is none. */
    public String stateOf(String device) throws IOException {
        Path file = dataDir.resolve(device + ".json");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String device = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(prefix.length()), "UTF-8");
            if (!isName(device)) {
                answer(exchange, 400, "bad device");
                return;
            }
            String method = exchange.getRequestMethod();
            if (method.equals("GET")) {
                String state = stateOf(device);
                answer(exchange, 200, state != null ? state : unknown);
            } else if (method.equals("PUT")) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
                if (!body.startsWith("{") || !body.contains("\"" + key + "\"")) {
                    answer(exchange, 400, "a JSON object with \"" + key + "\" expected");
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

    /** A device or message is one file name of the data folder, never a way out of it. */
    private static boolean isName(String name) {
        return !name.isEmpty() && !name.startsWith(".") && !name.contains("/") && !name.contains("\\");
    }

    private void messages(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getRawPath().split("/"); // "", "messages" or "confirm", device, [id]
            List<String> names = new ArrayList<>();
            for (int i = 2; i < path.length; i++) {
                String name = URLDecoder.decode(path[i], "UTF-8");
                if (!isName(name)) {
                    answer(exchange, 400, "bad name");
                    return;
                }
                names.add(name);
            }
            String method = exchange.getRequestMethod();
            Path deviceDir = dataDir.resolve("messages").resolve(names.isEmpty() ? "." : names.get(0));
            if (path[1].equals("messages") && names.size() == 1 && method.equals("GET")) {
                StringBuilder json = new StringBuilder("[");
                List<Path> files = new ArrayList<>();
                if (Files.isDirectory(deviceDir)) {
                    try (DirectoryStream<Path> list = Files.newDirectoryStream(deviceDir, "*.json")) {
                        list.forEach(files::add);
                    }
                }
                files.sort(null);
                for (Path file : files) {
                    String id = file.getFileName().toString().replaceAll("\\.json$", "");
                    if (Files.exists(deviceDir.resolve(id + ".confirmed"))) continue;
                    if (json.length() > 1) json.append(',');
                    json.append("{\"id\":\"").append(id.replace("\\", "\\\\").replace("\"", "\\\""))
                            .append("\",\"message\":").append(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).append('}');
                }
                answer(exchange, 200, json.append(']').toString());
            } else if (path[1].equals("confirm") && names.size() == 2 && method.equals("POST")) {
                if (!Files.exists(deviceDir.resolve(names.get(1) + ".json"))) {
                    answer(exchange, 404, "no message " + names.get(1));
                    return;
                }
                Files.write(deviceDir.resolve(names.get(1) + ".confirmed"), Instant.now().toString().getBytes(StandardCharsets.UTF_8));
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

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        String service = args.length > 0 ? args[0] : "push";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : service.equals("push") ? 8094 : 8095;
        Path data = Paths.get(args.length > 2 ? args[2] : "stubs/data/" + service);
        DeviceStateServer server = start(service, port, data);
        System.out.println(service + " server on " + server.getBaseUrl() + " keeping " + server.dataDir);
    }
}
