/*
 * Carries one route through the handlers: the starting context, the parsed uri, and a field map.
 * Callers fill the map with options before startUri, and handlers add results and errors to it.
 * The map is a plain HashMap with no locking.
 */
package com.kwai.chat.components.router.core;

import android.content.Context;
import android.net.Uri;

import com.kwai.chat.components.router.MyRouterConst;

import java.util.HashMap;

/**
 * One routing request: the context that starts it, the parsed uri, and fields keyed by
 * MyRouterConst.FIELD_* (flags, extras, request code, error message, result code ...).
 */
public class UriRequest {
    private final Context mContext;
    private final Uri mUri;
    private final HashMap<String, Object> mFields = new HashMap<>();

    public UriRequest(Context context, String uri) {
        mContext = context;
        // A null uri parses as empty, so scheme, host and path are null; routing then reports not
        // found rather than throwing here.
        mUri = Uri.parse(uri == null ? "" : uri);
    }

    public Context getContext() {
        return mContext;
    }

    public Uri getUri() {
        return mUri;
    }

    public UriRequest putField(String key, Object value) {
        // Returns this so that options can be chained.
        mFields.put(key, value);
        return this;
    }

    /**
     * The field's value, or defaultValue when it is missing or of another type.
     */
    public <T> T getField(Class<T> type, String key, T defaultValue) {
        Object value = mFields.get(key);
        // isInstance is false for null, so a stored null also yields the default. For example, an
        // Integer 5 read as Long gives the default, not 5L.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public String getErrorMessage() {
        return getField(String.class, MyRouterConst.FIELD_ERROR_MSG, null);
    }

    @Override
    public String toString() {
        return mUri.toString();
    }
}
