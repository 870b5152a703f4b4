// Stand-in for the app's servers (the API server, the mini-app server and the maintenance files),
// which cannot be had here: one small HTTP server on loopback that does the work on what it receives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {
    /** The system property that points the app's URLs at this server (read by NetworkConfig). */
    public static final String URL_PROPERTY = "mdp.server.url";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^0\\d{9,10}$");

    private static StandInServer running;

    /** Served files: the maintenance files under operation-status/, and front-versions.json. */
    public volatile File dataDir;
    /** Pin-code tokens issued, by e-mail address or phone number. */
    public final Map<String, String> issuedTokens = new ConcurrentHashMap<>();
    /** Push tokens, by authorized key. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Images uploaded by the users, by the name answered. */
    public final Map<String, byte[]> userImages = new ConcurrentHashMap<>();
    /** The patients' health records. */
    public final HealthRecords healthRecords = new HealthRecords();
    /** False while the mini-app server is down: its pages, GET / too, answer 503. */
    public volatile boolean miniAppUp = true;
    /** Each reservation's video call state (started, finished, cancelled), by reservation alias. */
    public final Map<String, String> callStates = new ConcurrentHashMap<>();

    private final HttpServer server;
    public final String url;

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Starts the server once for the process (the app keeps its URLs for the process) and points
     * the app at it; a later call only changes the served files.
     */
    public static synchronized StandInServer start(File dataDir) throws IOException {
        if (running == null) {
            running = new StandInServer(dataDir);
        }
        running.dataDir = dataDir;
        System.setProperty(URL_PROPERTY, running.url);
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("GET")) {
                get(exchange, path);
            } else {
                post(exchange, path, body);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void get(HttpExchange exchange, String path) throws Exception {
        if (path.startsWith("/operation-status/")) {
            File file = new File(dataDir, path.substring(1));
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            String type = path.endsWith(".json") ? "application/json" : "text/html; charset=utf-8";
            send(exchange, 200, type, Files.readString(file.toPath()));
            return;
        }
        if (path.equals("/kcp/device-linkage-settings/sync")) {
            String query = exchange.getRequestURI().getRawQuery();
            healthRecords.sync(form(query == null ? "" : query), (code, json) -> send(exchange, code, json));
            return;
        }
        // Every other page is a mini-app page.
        if (!miniAppUp) {
            send(exchange, 503, "text/plain", "service unavailable");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>mini app</h1><p>"
                        + path + "</p></body></html>");
    }

    private void post(HttpExchange exchange, String path, String body) throws Exception {
        String authorizedKey = exchange.getRequestHeaders().getFirst("authorized-key");
        if (path.matches("/twilio/(start|finish|cancel)-call/[^/]+")) {
            if (authorizedKey == null || authorizedKey.isEmpty()) {
                send(exchange, 419, new JSONObject().put("message", "認証されていません。"));
                return;
            }
            String[] parts = path.split("/");
            String state = parts[2].startsWith("start") ? "started" : parts[2].startsWith("finish") ? "finished" : "cancelled";
            callStates.put(parts[3], state);
            send(exchange, 200, new JSONObject().put("omi_service_reservation_alias", parts[3]).put("state", state));
            return;
        }
        switch (path) {
            case "/mpp/login/issue-pin-code": {
                Map<String, String> form = form(body);
                String email = form.get("email");
                String phone = form.get("phone_number");
                String id = email != null ? email : phone;
                boolean valid = email != null ? EMAIL.matcher(email).matches()
                        : phone != null && PHONE.matcher(phone).matches();
                if (!valid) {
                    send(exchange, 422, new JSONObject().put("message",
                            "メールアドレスまたは電話番号の形式が正しくありません。"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                issuedTokens.put(id, token);
                send(exchange, 200, new JSONObject().put("token", token));
                return;
            }
            case "/linq-palette/mobile-push-token/store": {
                if (authorizedKey == null || authorizedKey.isEmpty()) {
                    send(exchange, 419, new JSONObject().put("message", "認証されていません。"));
                    return;
                }
                String token = form(body).get("registration_token");
                // Logout sends the text "null" as the token to clear it.
                if (token == null || token.isEmpty() || token.equals("null")) {
                    pushTokens.remove(authorizedKey);
                } else {
                    pushTokens.put(authorizedKey, token);
                }
                send(exchange, 200, new JSONObject());
                return;
            }
            case "/linq-palette/front-version/confirm-front-versions": {
                JSONArray sent = new JSONObject(body).getJSONArray("versions");
                File file = new File(dataDir, "front-versions.json");
                JSONArray held = file.isFile() ? new JSONArray(Files.readString(file.toPath())) : new JSONArray();
                boolean same = canonical(sent).equals(canonical(held));
                send(exchange, 200, new JSONObject().put("versions", held).put("need_clear_cache", !same));
                return;
            }
            case "/api/user-image-upload": {
                Map<String, String> form = form(body);
                String image = form.getOrDefault("base64_image", "");
                byte[] bytes;
                try {
                    bytes = Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1));
                } catch (IllegalArgumentException e) {
                    bytes = new byte[0];
                }
                if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                    send(exchange, 422, new JSONObject().put("message", "画像を読み込めません。"));
                    return;
                }
                String name = form.getOrDefault("directory", "") + "/" + UUID.randomUUID() + ".jpg";
                userImages.put(name, bytes);
                send(exchange, 200, new JSONObject().put("image_name", name));
                return;
            }
            default:
                if (healthRecords.post(path, form(body), (code, json) -> send(exchange, code, json))) {
                    return;
                }
                send(exchange, 404, new JSONObject().put("message", "not found: " + path));
        }
    }

    /** JSON text with object keys in order, so that equal data compares equal. */
    static String canonical(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            java.util.TreeMap<String, String> sorted = new java.util.TreeMap<>();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sorted.put(key, canonical(object.opt(key)));
            }
            return sorted.toString();
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            StringBuilder text = new StringBuilder("[");
            for (int i = 0; i < array.length(); i++) {
                text.append(canonical(array.opt(i))).append(',');
            }
            return text.append(']').toString();
        }
        return String.valueOf(value);
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(key, value);
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, "application/json", json.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
