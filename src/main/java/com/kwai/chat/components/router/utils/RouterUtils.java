/*
 * Normalizes a route path to begin with a slash, so registered and requested paths build the same
 * key.
 */
package com.kwai.chat.components.router.utils;

import android.text.TextUtils;

public class RouterUtils {

    /**
     * "home" becomes "/home", "/home" stays, null or empty becomes "".
     */
    public static String addSlashPrefix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // At most one slash is added; "//home" is left as it is.
        return path.startsWith("/") ? path : "/" + path;
    }
}
