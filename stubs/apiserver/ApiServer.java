/*
 * Stand-in for the app's HTTP API server, which can't be had. It listens on 127.0.0.1 only, on the
 * ports that the app's server addresses resolve to in the testing environment
 * (ServerEnvironmentManager.getServerAddress: the API on 9300; the login host, the IMEI report host
 * and the image host on 80), and computes every answer from the request and its own state:
 * <ul>
 * <li>tokens: serviceToken to user id ({@link #issueToken}; the login endpoints issue them);</li>
 * <li>profiles: user id to name, gender and avatar (a user without one logs in as a new user);</li>
 * <li>files: uploaded bytes by hex MD5, served again under /im/files/;</li>
 * <li>config modules: name to version and data ({@link #putConfig}).</li>
 * </ul>
 * Endpoints: POST /file/upload, GET /im/files/&lt;md5&gt;, POST /profile/get, POST /profile/update,
 * POST /config/get; more are added with {@link #addEndpoint}.
 * A missing or unknown token, or a userId cookie that is not the token's user, is answered with
 * HTTP 401.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** The ports the app calls in the testing environment. */
    public static final int[] APP_PORTS = {9300, 80};

    /** What an endpoint sees of a request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> cookies;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> cookies, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.cookies = cookies;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        public JsonObject json() {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /** The user of the token cookie (episode.api_st or im.file_st), or null when it is unknown or not the userId cookie's. */
        public Long user() {
            String token = cookies.containsKey("episode.api_st") ? cookies.get("episode.api_st") : cookies.get("im.file_st");
            Long userId = token == null ? null : TOKENS.get(token);
            return userId != null && String.valueOf(userId).equals(cookies.get("userId")) ? userId : null;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object body) {
            return new Reply(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    public static final Map<Long, Map<String, Object>> PROFILES = new ConcurrentHashMap<>();
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    public static final Map<String, JsonObject> CONFIGS = new ConcurrentHashMap<>();
    /** Every request received, oldest first. */
    public static final List<Request> RECEIVED = new CopyOnWriteArrayList<>();

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();

    static {
        addEndpoint("POST", "/file/upload", ApiServer::upload);
        addEndpoint("GET", "/im/files/", ApiServer::file);
        addEndpoint("POST", "/profile/get", ApiServer::getProfile);
        addEndpoint("POST", "/profile/update", ApiServer::updateProfile);
        addEndpoint("POST", "/config/get", ApiServer::getConfig);
        LoginEndpoints.register();
        ActivationEndpoints.register();
    }

    private ApiServer() {
    }

    /** A path ending in '/' serves every path under it. */
    public static void addEndpoint(String method, String path, Endpoint endpoint) {
        ENDPOINTS.put(method + " " + path, endpoint);
    }

    public static String issueToken(long userId) {
        String token = new java.math.BigInteger(128, RANDOM).toString(16);
        TOKENS.put(token, userId);
        return token;
    }

    public static void putConfig(String module, int version, JsonObject data) {
        JsonObject config = new JsonObject();
        config.addProperty("version", version);
        config.add("data", data);
        CONFIGS.put(module, config);
    }

    /** Starts on the ports not yet served; waits up to 30 s for a port that another process holds. */
    public static synchronized void start(int... ports) throws IOException {
        for (int port : ports) {
            if (SERVERS.containsKey(port)) {
                continue;
            }
            HttpServer server = null;
            for (int attempt = 0; server == null; attempt++) {
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
                } catch (BindException e) {
                    if (attempt >= 60) {
                        throw e;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        throw e;
                    }
                }
            }
            server.createContext("/", ApiServer::exchange);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            SERVERS.put(port, server);
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : SERVERS.values()) {
            server.stop(0);
        }
        SERVERS.clear();
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            RECEIVED.add(request);
            Endpoint endpoint = ENDPOINTS.get(request.method + " " + request.path);
            for (Map.Entry<String, Endpoint> entry : ENDPOINTS.entrySet()) {
                String key = entry.getKey();
                if (endpoint == null && key.endsWith("/") && (request.method + " " + request.path).startsWith(key)) {
                    endpoint = entry.getValue();
                }
            }
            reply = endpoint == null ? Reply.json(404, error(404, "no such endpoint")) : endpoint.handle(request);
        } catch (Exception e) {
            reply = Reply.json(400, error(400, String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> cookies = new HashMap<>();
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        for (String header : cookieHeaders == null ? Collections.<String>emptyList() : cookieHeaders) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), cookies,
                new HashMap<>(exchange.getRequestHeaders()), body.toByteArray());
    }

    static Map<String, Object> error(int code, String msg) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = error(0, "ok");
        reply.put("result", 1);
        reply.put("data", data);
        return reply;
    }

    private static Reply unauthorized() {
        return Reply.json(401, error(401, "invalid token"));
    }

    private static Reply upload(Request request) throws NoSuchAlgorithmException {
        if (request.user() == null) {
            return unauthorized();
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(request.body);
        if (!Base64.getEncoder().encodeToString(md5).equals(request.header("Content-MD5"))) {
            return Reply.json(200, error(2, "md5 mismatch"));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        FILES.put(hex.toString(), request.body);
        Map<String, Object> uri = new HashMap<>();
        uri.put("uri", "ks://" + hex);
        return Reply.json(200, ok(uri));
    }

    /** GET /im/files/<md5>, with or without a scale suffix after '@'. */
    private static Reply file(Request request) {
        String name = request.path.substring("/im/files/".length()).split("@")[0];
        byte[] bytes = FILES.get(name);
        return bytes == null ? Reply.json(404, error(404, "no such file")) : new Reply(200, "application/octet-stream", bytes);
    }

    private static Reply getProfile(Request request) {
        if (request.user() == null) {
            return unauthorized();
        }
        Map<String, Object> profile = PROFILES.get(request.json().get("userId").getAsLong());
        if (profile == null) {
            return Reply.json(200, error(1, "user not found"));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("basicProfile", profile);
        return Reply.json(200, ok(data));
    }

    /** Applies the listed fields (NAME, GENDER, AVATAR) that the request holds; data is the user id. */
    private static Reply updateProfile(Request request) {
        JsonObject json = request.json();
        long userId = json.get("userId").getAsLong();
        Long user = request.user();
        if (user == null || user != userId) {
            return unauthorized();
        }
        JsonObject basic = json.getAsJsonObject("profile").getAsJsonObject("basicProfile");
        Map<String, Object> profile = PROFILES.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
        for (JsonElement field : json.getAsJsonArray("updateFields")) {
            String key = field.getAsString().toLowerCase(java.util.Locale.ROOT);
            if (basic.has(key)) {
                profile.put(key, "gender".equals(key) ? (Object) basic.get(key).getAsInt() : basic.get(key).getAsString());
            }
        }
        return Reply.json(200, ok(String.valueOf(userId)));
    }

    /** The body maps module names to the versions held; the reply holds the newer modules (all of them for an empty body). */
    private static Reply getConfig(Request request) {
        if (request.user() == null) {
            return unauthorized();
        }
        JsonObject held = request.body.length == 0 ? new JsonObject() : request.json();
        Map<String, Object> newer = new HashMap<>();
        for (Map.Entry<String, JsonObject> module : CONFIGS.entrySet()) {
            boolean asked = held.size() == 0 || held.has(module.getKey());
            int version = held.has(module.getKey()) ? held.get(module.getKey()).getAsInt() : 0;
            if (asked && module.getValue().get("version").getAsInt() > version) {
                newer.put(module.getKey(), GSON.fromJson(module.getValue(), Map.class));
            }
        }
        return Reply.json(200, ok(newer));
    }

    /** Forgets every token, profile, file, config and request (between tests). */
    public static void reset() {
        TOKENS.clear();
        PROFILES.clear();
        FILES.clear();
        CONFIGS.clear();
        RECEIVED.clear();
    }

    public static List<Request> received(String path) {
        List<Request> requests = new ArrayList<>();
        for (Request request : RECEIVED) {
            if (request.path.equals(path)) {
                requests.add(request);
            }
        }
        return requests;
    }
}
