/*
 * Static logging facade with two switches: debugEnabled sends lines to logcat, and fileLogEnabled
 * appends a timestamped copy through LogFormatter and LogSink. configure sets both, and
 * KsAdSDK.init passes config.debug for each. File lines logged before init has stored a context
 * are dropped by LogSink.
 */
package com.kwad.sdk.log;

import android.util.Log;

import com.kwad.sdk.log.file.LogFormatter;
import com.kwad.sdk.log.file.LogSink;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static logger. Both switches start false, so nothing is written until configure turns them on.
 */
public class Logger {
    public static String tag;
    public static boolean debugEnabled;
    private static boolean fileLogEnabled ;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());


    /**
     * Prints to standard error only when logcat output is on; nothing goes to the log file.
     */
    public static void printException(Exception e){
        if (isDebugEnabled()){
            e.printStackTrace();
        }
    }
    public static void error(String tag, String msg){
        // Logcat and file output are independent: either, both or neither may run.
        if (debugEnabled) {
            Log.e(tag, msg);
        }

        if (fileLogEnabled) {
            // Only the file copy is formatted. The logcat line above stays raw.
            msg = LogFormatter.format(tag, msg);
            LogSink.write(tag, msg);
        }
    }

    /**
     * The tag is stored for callers. The log methods use their own tag argument.
     */
    public static void configure(String logTag, boolean logDebugEnabled, boolean logFileEnabled) {
        tag = logTag;
        debugEnabled = logDebugEnabled;
        fileLogEnabled = logFileEnabled;
    }

    public static boolean isDebugEnabled() {
        // Reports the logcat switch only; file logging can differ if configure was given different
        // values.
        return debugEnabled;
    }

    /**
     * Same routing as error, at debug level.
     */
    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }

        if (fileLogEnabled) {
            msg = LogFormatter.format(tag, msg);
            LogSink.write(tag, msg);
        }
    }


}
