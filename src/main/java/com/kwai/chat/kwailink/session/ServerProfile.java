/*
 * Holds one link server's IP or host and its port, and reports whether an IP is set. It converts
 * to and from a JSON object with the keys "ip" and "port".
 */
package com.kwai.chat.kwailink.session;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link server address: an IP (or host) and a port; port 0 means "any of the available ports".
 */
public class ServerProfile {
    private String serverIP;
    private int serverPort;

    public ServerProfile() {
    }

    public ServerProfile(String serverIP, int serverPort) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
    }

    /**
     * A missing "ip" stays null rather than empty, and a missing "port" reads as 0, the any-port
     * value.
     */
    public ServerProfile(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        serverIP = obj.optString("ip", null);
        serverPort = obj.optInt("port");
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * Only the IP is checked, so a profile with port 0 still counts as valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(serverIP);
    }

    /**
     * With a null IP, put drops the "ip" key, and the JSON constructor turns that back into a null
     * IP.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ip", serverIP);
            obj.put("port", serverPort);
        } catch (JSONException e) {
            // plain keys: cannot happen
        }
        return obj;
    }

    public String toJSONString() {
        return toJSONObject().toString();
    }

    @Override
    public String toString() {
        // A default-constructed profile prints as "null:0".
        return serverIP + ":" + serverPort;
    }
}
