/*
 * A key-value test used by control rules. Gson fills key and value from the control config.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * Matches a log whose attribute key has the given value.
 */
@Keep
public class MatchingCondition {
    private String key;
    private String value;

    public boolean matches(Map<String, String> attributes) {
        // A null map, key or value never matches. Values are compared exactly with String.equals.
        return attributes != null && key != null && value != null && value.equals(attributes.get(key));
    }
}
