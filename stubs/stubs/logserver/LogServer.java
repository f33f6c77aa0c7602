package stubs.logserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kanas log collection server, on 127.0.0.1 only. It takes the batches that
 * KanasLogUploader posts to /rest/log/kanas/upload, keeps each log once per (deviceId, seqId) so a
 * batch sent again after a lost answer is not counted twice, and answers with the LogResponse the
 * client reads: {"logPolicy":"NORMAL","nextRequestPeriodInMs":..,"accepted":n}. A body that is not
 * a batch of logs gets 400.
 */
public final class LogServer {
    public static final String UPLOAD_PATH = "/rest/log/kanas/upload";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final Map<String, JsonObject> logs = new LinkedHashMap<>();
    private int requestCount;
    private int failuresToServe;
    private Long nextRequestPeriodInMs;

    private LogServer(HttpServer server) {
        this.server = server;
    }

    /**
     * @param port 0 for any free port
     */
    public static LogServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        LogServer logServer = new LogServer(httpServer);
        httpServer.createContext(UPLOAD_PATH, logServer::handleUpload);
        httpServer.start();
        return logServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server answers the next count uploads with 503, as when it is overloaded. */
    public synchronized void failNextUploads(int count) {
        failuresToServe = count;
    }

    /** The period the server asks clients to wait before their next upload; null for none. */
    public synchronized void setNextRequestPeriodInMs(Long periodMs) {
        nextRequestPeriodInMs = periodMs;
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }

    /** The logs received so far, each {"seqId","channelType","clientTimestamp","payload"}. */
    public synchronized List<JsonObject> getLogs() {
        return new ArrayList<>(logs.values());
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        synchronized (this) {
            requestCount++;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = "{\"error\":\"POST only\"}";
            } else if (failuresToServe > 0) {
                failuresToServe--;
                status = 503;
                answer = "{\"error\":\"overloaded\"}";
            } else {
                JsonArray batch = readBatch(exchange.getRequestBody());
                if (batch == null) {
                    status = 400;
                    answer = "{\"error\":\"not a batch of logs\"}";
                } else {
                    int accepted = 0;
                    for (JsonElement element : batch) {
                        JsonObject log = element.getAsJsonObject();
                        JsonElement deviceId = log.getAsJsonObject("payload").get("deviceId");
                        String key = deviceId + "/" + log.get("seqId").getAsInt();
                        if (!logs.containsKey(key)) {
                            logs.put(key, log);
                            accepted++;
                        }
                    }
                    JsonObject response = new JsonObject();
                    response.addProperty("logPolicy", "NORMAL");
                    if (nextRequestPeriodInMs != null) {
                        response.addProperty("nextRequestPeriodInMs", nextRequestPeriodInMs);
                    }
                    response.addProperty("accepted", accepted);
                    status = 200;
                    answer = response.toString();
                }
            }
        }
        byte[] bytes = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The "logs" array when every entry has a seqId and a payload object, else null. */
    private static JsonArray readBatch(InputStream body) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = body.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        try {
            JsonArray batch = new JsonParser().parse(new String(buffer.toByteArray(), UTF_8))
                    .getAsJsonObject().getAsJsonArray("logs");
            for (JsonElement element : batch) {
                JsonObject log = element.getAsJsonObject();
                if (!log.has("seqId") || !log.has("payload") || !log.get("payload").isJsonObject()) {
                    return null;
                }
            }
            return batch;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
