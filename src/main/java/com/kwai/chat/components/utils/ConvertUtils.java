/*
 * Lenient number conversion that never throws: bad or missing input gives the default.
 */
package com.kwai.chat.components.utils;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    public static int getInt(String value) {
        return getInt(value, 0);
    }

    public static int getInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "4.2", "" or a value beyond int
            // range gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLong(Long value) {
        // Unboxes, with null read as 0.
        return value != null ? value : 0L;
    }
}
