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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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
            // a device is one file name of the data folder, never a way out of it
            if (device.isEmpty() || device.startsWith(".") || device.contains("/") || device.contains("\\")) {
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
