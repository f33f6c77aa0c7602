/*
 * Holds one instance's settings in final fields, set once through create and read through plain
 * getters. The uploaders are read per channel, and the logger collects exceptions from parsing,
 * ids and uploads. No argument is checked, so nulls are stored as given.
 */
package com.kuaishou.android.vader.uploader;

import com.kuaishou.android.vader.Logger;

/**
 * Immutable settings of one Vader instance: its database and logger, an uploader per channel, and
 * the period of the normal channel's uploads.
 */
public final class VaderConfig {
    private final String databaseName;
    private final Logger logger;
    private final LogUploader realtimeUploader;
    private final LogUploader highFreqUploader;
    private final LogUploader normalUploader;
    private final long logReportIntervalMs;

    /**
     * Private, so create is the only way to build a config.
     */
    private VaderConfig(String databaseName, Logger logger, LogUploader realtimeUploader,
                        LogUploader highFreqUploader, LogUploader normalUploader, long logReportIntervalMs) {
        this.databaseName = databaseName;
        this.logger = logger;
        this.realtimeUploader = realtimeUploader;
        this.highFreqUploader = highFreqUploader;
        this.normalUploader = normalUploader;
        this.logReportIntervalMs = logReportIntervalMs;
    }

    public static VaderConfig create(String databaseName, Logger logger, LogUploader realtimeUploader,
                                     LogUploader highFreqUploader, LogUploader normalUploader,
                                     long logReportIntervalMs) {
        // Argument order matches the constructor, and the three uploaders share one type, so their
        // position decides which channel gets which.
        return new VaderConfig(databaseName, logger, realtimeUploader, highFreqUploader, normalUploader,
                logReportIntervalMs);
    }

    public String databaseName() {
        return databaseName;
    }

    public Logger logger() {
        return logger;
    }

    public LogUploader realtimeUploader() {
        return realtimeUploader;
    }

    public LogUploader highFreqUploader() {
        return highFreqUploader;
    }

    public LogUploader normalUploader() {
        return normalUploader;
    }

    /**
     * Milliseconds. A channel waits this long for its first pass and falls back to it when the
     * server sends no period.
     */
    public long logReportIntervalMs() {
        return logReportIntervalMs;
    }
}
