/*
 * Holds the server of one network's last successful connection with the time it was recorded, and
 * turns both to and from JSON text, with the server kept as a nested JSON string.
 */
package com.kwai.chat.kwailink.session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server of the last successful connection on one network, with the time it was recorded.
 */
public class RecentlyServerData {
    private ServerProfile recentlyServer;
    private long timeStamp;

    public RecentlyServerData() {
    }

    /**
     * A missing "server" key throws JSONException, while a missing "ts" reads as 0.
     */
    public RecentlyServerData(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        recentlyServer = new ServerProfile(obj.getString("server"));
        timeStamp = obj.optLong("ts");
    }

    public ServerProfile getRecentlyServer() {
        return recentlyServer;
    }

    public void setRecentlyServer(ServerProfile recentlyServer) {
        this.recentlyServer = recentlyServer;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String toJSONString() {
        JSONObject obj = new JSONObject();
        try {
            // A null server is written as "{}", which the constructor reads back as a profile with
            // a null IP and port 0, so isValid reports false for it.
            obj.put("server", recentlyServer == null ? "{}" : recentlyServer.toJSONString());
            obj.put("ts", timeStamp);
        } catch (JSONException e) {
            // plain keys: cannot happen
        }
        return obj.toString();
    }
}
