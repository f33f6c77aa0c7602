/*
 * Prefixes a log line with the time and the tag, for example "14:03:07 [KsAdSDK] loaded".
 */
package com.kwad.sdk.log.file;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFormatter {

    /** "HH:mm:ss [tag] msg" */
    public static String format(String tag, String msg) {
        // Built on each call; the time uses the default locale and time zone and has no date part.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        return time + " [" + tag + "] " + msg;
    }
}
