/*
 * Device-id server: a small stand-in for the platform's device-id service, which gives each device
 * an app id and keeps which devices share one (the app's UserIdPolicy, setting DEVICE_ID_URL). It
 * keeps the registrations in one file of a data folder (data/devices.properties: device = app id):
 *   GET  /appid?device=D                   the app id of device D; a new device gets a new id
 *   POST /register?device=D&appId=A        D is registered under A (an id of 10 or more characters)
 *   POST /unregister?device=D              D leaves its id and gets a new one of its own
 *   POST /unregisterOthers?device=D&appId=A  every other device leaves A; D keeps it
 *   GET  /devices?appId=A                  the devices registered under A, one a line
 * Each answers the app id of D as plain text (the devices list for /devices). JDK only.
 *
 * usage: java stubs.DeviceIdServer [port (default 8093; 0 = any free port)] [data folder (default stubs/data/deviceids)]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public final class DeviceIdServer extends StubServer {
    private static final int MIN_ID_LENGTH = 10;
    private static final String ID_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Path file;
    private final Properties devices = new Properties();
    private final SecureRandom random = new SecureRandom();

    private DeviceIdServer(int port, Path dataDir) throws IOException {
        super(port, "device-id-server", true);
        this.file = dataDir.toAbsolutePath().normalize().resolve("devices.properties");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                devices.load(in);
            }
        }
    }

    /** Starts a server keeping its registrations in [dataDir] on [port] (0: any free port) of 127.0.0.1. */
    public static DeviceIdServer start(int port, Path dataDir) throws IOException {
        Files.createDirectories(dataDir);
        DeviceIdServer ids = new DeviceIdServer(port, dataDir);
        ids.serve("/", ids::handle);
        return ids;
    }

    /** The devices registered under [appId], sorted. */
    public synchronized TreeSet<String> devicesOf(String appId) {
        TreeSet<String> list = new TreeSet<>();
        for (String device : devices.stringPropertyNames()) if (appId.equals(devices.getProperty(device))) list.add(device);
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String device = query.get("device");
            String appId = query.get("appId");
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String answer;
            synchronized (this) {
                if (path.equals("/devices") && method.equals("GET") && appId != null) {
                    answer = String.join("\n", devicesOf(appId));
                } else if (device == null || device.isEmpty()) {
                    answer(exchange, 400, "device missing");
                    return;
                } else if (path.equals("/appid") && method.equals("GET")) {
                    answer = devices.getProperty(device);
                    if (answer == null) answer = save(device, newId());
                } else if (path.equals("/register") && method.equals("POST")) {
                    if (appId == null || appId.length() < MIN_ID_LENGTH) {
                        answer(exchange, 400, "app id too short");
                        return;
                    }
                    answer = save(device, appId);
                } else if (path.equals("/unregister") && method.equals("POST")) {
                    answer = save(device, newId());
                } else if (path.equals("/unregisterOthers") && method.equals("POST") && appId != null) {
                    for (String other : devicesOf(appId)) if (!other.equals(device)) devices.remove(other);
                    answer = save(device, appId);
                } else {
                    answer(exchange, 404, "not supported: " + method + " " + exchange.getRequestURI());
                    return;
                }
            }
            answer(exchange, 200, answer);
        } catch (RuntimeException e) {
            answer(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Registers [device] under [appId], writes the file and answers the id. */
    private String save(String device, String appId) throws IOException {
        devices.setProperty(device, appId);
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(temp)) {
            devices.store(out, "device = app id");
        }
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        return appId;
    }

    /** A new app id no device has. */
    private String newId() {
        while (true) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 12; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            if (devicesOf(id.toString()).isEmpty()) return id.toString();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/deviceids");
        DeviceIdServer server = start(port, data);
        System.out.println("device-id server on " + server.getBaseUrl() + " keeping " + server.file);
    }
}
