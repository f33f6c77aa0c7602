/*
 * Appends one line per call to the app's log file, opening and closing the file each time.
 */
package com.kwad.sdk.log.file;

import android.content.Context;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.cache.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends log lines to files/ksad_log/ksad.log of the app. Nothing is written before KsAdSDK.init.
 */
public class LogSink {

    /**
     * Synchronized so that lines from different threads do not interleave. The directory is
     * created on first use, and if that fails the line is dropped.
     */
    public static synchronized void write(String tag, String line) {
        Context context = KsAdSDK.getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "ksad_log");
        FileOutputStream out = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // Passing true opens the file in append mode, so earlier lines are kept.
            out = new FileOutputStream(new File(dir, "ksad.log"), true);
            out.write((line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // A write error is printed and the line is lost; the caller is not told.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
