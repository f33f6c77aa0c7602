/*
 * Holds one network's best servers and the time they were recorded, and turns both to and from
 * JSON text. Each server is stored as its own JSON string made by ServerProfile, and the parsing
 * constructor reads it back with ServerProfile's JSON constructor.
 */
package com.kwai.chat.kwailink.session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The best servers measured on one network, with the time they were recorded.
 */
public class OptimumServerData {
    private List<ServerProfile> optimumServers = new ArrayList<>();
    private long timeStamp;

    public OptimumServerData() {
    }

    /**
     * Needs a "servers" array, or it throws JSONException, while a missing "ts" reads as 0. Each
     * element is read with getString and parsed again, which matches what toJSONString writes.
     */
    public OptimumServerData(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONArray array = obj.getJSONArray("servers");
        for (int i = 0; i < array.length(); i++) {
            optimumServers.add(new ServerProfile(array.getString(i)));
        }
        timeStamp = obj.optLong("ts");
    }

    /**
     * Returns the held list itself, so the caller's changes show up here and in the next
     * toJSONString.
     */
    public List<ServerProfile> getOptimumServers() {
        return optimumServers;
    }

    public void setOptimumServers(List<ServerProfile> optimumServers) {
        this.optimumServers = optimumServers;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String toJSONString() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (ServerProfile server : optimumServers) {
                array.put(server.toJSONString());
            }
            obj.put("servers", array);
            obj.put("ts", timeStamp);
        } catch (JSONException e) {
            // plain keys: cannot happen
        }
        return obj.toString();
    }
}
