/*
 * Maps a url to a short key through IoUtils.toFileName, passing null through as null.
 */
package com.kwad.sdk.utils;

import com.kwad.sdk.cache.IoUtils;

public class UrlUtils {

    /** A short stable key for a url (its MD5), used in the logs. */
    public static String toKey(String url) {
        return url == null ? null : IoUtils.toFileName(url);
    }
}
