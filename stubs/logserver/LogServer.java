/*
 * Stand-in for the Kanas log collection server, served by the API stand-in (ApiServer) on
 * 127.0.0.1, where the log hosts resolve in the testing environment. It takes the batches that
 * KanasLogUploader posts to /rest/log/kanas/upload, keeps each log once per (deviceId, seqId), so
 * that a batch sent again after a lost answer is not counted twice, and answers with the
 * LogResponse the client reads: {"logPolicy":"NORMAL","nextRequestPeriodInMs":..,"accepted":n}.
 * A body that is not a batch of logs gets 400.
 */
package logserver;

import apiserver.ApiServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LogServer implements ApiServer.Endpoint {
    public static final String UPLOAD_PATH = "/rest/log/kanas/upload";

    private final Map<String, JsonObject> logs = new LinkedHashMap<>();
    private int requestCount;
    private int failuresToServe;
    private Long nextRequestPeriodInMs;

    private LogServer() {
    }

    /** Adds the upload endpoint to the API stand-in (started with ApiServer.start). */
    public static LogServer register() {
        LogServer logServer = new LogServer();
        ApiServer.addEndpoint("POST", UPLOAD_PATH, logServer);
        return logServer;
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

    @Override
    public synchronized ApiServer.Reply handle(ApiServer.Request request) {
        requestCount++;
        if (failuresToServe > 0) {
            failuresToServe--;
            JsonObject error = new JsonObject();
            error.addProperty("error", "overloaded");
            return ApiServer.Reply.json(503, error);
        }
        // A body without a "logs" array, or a log without seqId or payload object, throws: 400.
        JsonArray batch = request.json().getAsJsonArray("logs");
        for (JsonElement element : batch) {
            JsonObject log = element.getAsJsonObject();
            log.get("seqId").getAsInt();
            log.get("payload").getAsJsonObject();
        }
        int accepted = 0;
        for (JsonElement element : batch) {
            JsonObject log = element.getAsJsonObject();
            String key = log.getAsJsonObject("payload").get("deviceId") + "/" + log.get("seqId").getAsInt();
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
        return ApiServer.Reply.json(200, response);
    }
}
