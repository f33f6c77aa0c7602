/*
 * Hook used by LogChannel. An implementation returns the server's LogResponse, or throws
 * IOException so the batch stays stored and is resent.
 */
package com.kuaishou.android.vader.uploader;

import com.kuaishou.android.vader.config.LogResponse;
import com.kuaishou.android.vader.persistent.LogRecord;

import java.io.IOException;
import java.util.List;

/**
 * Sends one batch of records to the log server. Runs on the channel's own thread.
 */
public interface LogUploader {

    LogResponse upload(List<LogRecord> logs) throws IOException;
}
