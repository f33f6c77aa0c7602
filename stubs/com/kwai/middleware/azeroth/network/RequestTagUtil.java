/*
 * Stand-in (Azeroth SDK): named values carried on an OkHttp request as one tag map.
 */
package com.kwai.middleware.azeroth.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public final class RequestTagUtil {

    private RequestTagUtil() {
    }

    private static final class Tags extends HashMap<String, Object> {
        Tags(Map<String, Object> tags) {
            super(tags);
        }
    }

    public static Request setTag(Request request, String key, long value) {
        Tags old = request.tag(Tags.class);
        Tags tags = new Tags(old != null ? old : new HashMap<String, Object>());
        tags.put(key, value);
        return request.newBuilder().tag(Tags.class, tags).build();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTag(Request request, String key, T defaultValue) {
        Tags tags = request.tag(Tags.class);
        Object value = tags != null ? tags.get(key) : null;
        return value != null ? (T) value : defaultValue;
    }
}
