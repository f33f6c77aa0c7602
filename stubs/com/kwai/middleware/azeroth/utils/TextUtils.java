/*
 * Stand-in (Azeroth SDK): null-safe string helpers.
 */
package com.kwai.middleware.azeroth.utils;

public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
