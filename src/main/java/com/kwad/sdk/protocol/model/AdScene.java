/*
 * Describes one ad request and turns it into the JSON body that the load call starts from; adNum
 * defaults to 1, while width and height stay 0 until a caller sets them.
 */
package com.kwad.sdk.protocol.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad request: the position id, how many ads, and the screen size they are shown on.
 */
public class AdScene {
    public long posId;
    public int adNum = 1;
    public int width;
    public int height;

    public AdScene(long posId) {
        this.posId = posId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("posId", posId);
        json.put("adNum", adNum);
        json.put("width", width);
        json.put("height", height);
        return json;
    }
}
