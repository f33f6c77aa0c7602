package com.kwai.chat.components.myshare.base.util;

import android.text.TextUtils;

public class UrlUtils {

    /**
     * A resource url is the numeric id of a drawable.
     */
    public static boolean isResUrl(String url) {
        // For example, "2131230720" counts as a resource url, while "-1" and "" do not.
        return !TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url);
    }

    public static boolean isLocalFileUrl(String url) {
        return url != null && url.startsWith("file://");
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
