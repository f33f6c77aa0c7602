/*
 * Stand-in for the app-activation endpoint of the app's HTTP API, part of {@link ApiServer}: the
 * device reports the MD5 of its IMEI once its phone-state permission is granted. A report from
 * Android with a channel header and a 32-digit hex digest is stored in {@link #ACTIVATIONS}
 * (digest to channel) and answered with result 1; anything else with an error result.
 */
package apiserver;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ActivationEndpoints {

    public static final Map<String, String> ACTIVATIONS = new ConcurrentHashMap<>();

    private ActivationEndpoints() {
    }

    static void register() {
        ApiServer.addEndpoint("POST", "/app/ad/active", ActivationEndpoints::activate);
    }

    private static ApiServer.Reply activate(ApiServer.Request request) {
        String channel = request.header("distribution-channels");
        if (!"android".equals(request.header("os")) || channel == null || channel.isEmpty()) {
            return LoginEndpoints.result(400, "missing os or channel");
        }
        JsonElement imei;
        try {
            imei = request.json().get("imei");
        } catch (RuntimeException e) {
            return LoginEndpoints.result(400, "bad body");
        }
        if (imei == null || !imei.isJsonPrimitive() || !imei.getAsString().matches("[0-9a-fA-F]{32}")) {
            return LoginEndpoints.result(400, "bad imei");
        }
        ACTIVATIONS.put(imei.getAsString().toLowerCase(), channel);
        return LoginEndpoints.result(1, "");
    }
}
