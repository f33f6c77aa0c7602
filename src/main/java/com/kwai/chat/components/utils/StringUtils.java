/*
 * Maps null to the empty string and returns any other string unchanged.
 */
package com.kwai.chat.components.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static String getStringNotNull(String value) {
        return value == null ? "" : value;
    }
}
