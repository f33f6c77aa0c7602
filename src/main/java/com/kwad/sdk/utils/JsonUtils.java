/*
 * Puts a string into a JSONObject and logs a JSONException instead of throwing it, so callers need
 * no try block.
 */
package com.kwad.sdk.utils;

import com.kwad.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static void putValue(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.printException(e);
        }
    }
}
