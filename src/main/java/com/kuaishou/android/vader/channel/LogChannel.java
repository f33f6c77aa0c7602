/*
 * Drives the uploads of one channel on a single daemon scheduled thread. scheduleUpload arms at
 * most one delayed pass. Each pass reads up to MAX_BATCH_SIZE of the channel's oldest rows, hands
 * them to the LogUploader and deletes them once accepted. pendingPass and requestPeriodMs are
 * shared by callers' threads and the channel thread, and are only touched under the object's lock.
 * A pass re-arms itself while rows remain, so a backlog drains one batch per request period.
 */
package com.kuaishou.android.vader.channel;

import android.content.Context;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.concurrent.LogExceptionRunnable;
import com.kuaishou.android.vader.config.LogResponse;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.LogUploader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the persisted records of one channel on its own thread. A pass sends the oldest records
 * in one batch and deletes them once the server has taken them; on failure they stay in the
 * database and the next pass sends them again. Passes are spaced by the server's
 * nextRequestPeriodInMs, or by the channel's interval when the server gives none.
 */
public class LogChannel {
    /**
     * For example, 450 waiting records leave in passes of 200, 200 and 50, each one request period
     * apart.
     */
    static final int MAX_BATCH_SIZE = 200;

    private final Channel channel;
    private final Logger logger;
    private final LogUploader uploader;
    private final LogRecordPersistor persistor;
    private final long intervalMs;
    private final ScheduledExecutorService executor;
    /**
     * Non-null from scheduling until the running pass clears it near its end. While set,
     * scheduleUpload calls do nothing, so bursts of addLog produce one pass.
     */
    private ScheduledFuture<?> pendingPass;
    /**
     * Starts at intervalMs and is replaced after each successful upload. A failed upload leaves it
     * unchanged, so the retry waits the same period.
     */
    private long requestPeriodMs;

    public LogChannel(Context context, final Channel channel, Logger logger, LogUploader uploader,
                      LogRecordPersistor persistor, SequenceIdGenerator sequenceIdGenerator,
                      long intervalMs) {
        this.channel = channel;
        this.logger = logger;
        this.uploader = uploader;
        this.persistor = persistor;
        this.intervalMs = intervalMs;
        this.requestPeriodMs = intervalMs;
        this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "vader-" + channel.name());
            thread.setDaemon(true);
            return thread;
        });
        // Records left by an earlier run go out with the first pass.
        scheduleUpload();
    }

    /**
     * Asks for an upload pass after the current request period, unless one is already waiting.
     */
    public synchronized void scheduleUpload() {
        if (pendingPass == null) {
            pendingPass = executor.schedule(new LogExceptionRunnable(logger, this::uploadPass),
                    requestPeriodMs, TimeUnit.MILLISECONDS);
        }
    }

    private void uploadPass() {
        // Ordered by row id, so the same oldest batch is read again until it has been deleted.
        List<LogRecord> logs = persistor.getLogs(channel, MAX_BATCH_SIZE);
        if (!logs.isEmpty()) {
            try {
                LogResponse response = uploader.upload(logs);
                // Deletion happens only after upload returns normally. An IOException skips it and
                // leaves the batch in place for the next pass.
                persistor.delete(logs);
                synchronized (this) {
                    requestPeriodMs = response.nextRequestPeriodInMs != null
                            ? response.nextRequestPeriodInMs : intervalMs;
                }
            } catch (IOException e) {
                logger.exception(e);
            }
        }
        synchronized (this) {
            // Records added during the pass wait for this point, so they follow the period just learnt.
            pendingPass = null;
        }
        // Sends what is left, or tries the failed batch again.
        if (!persistor.getLogs(channel, 1).isEmpty()) {
            // A record queued after pendingPass was cleared triggers its own scheduleUpload, and
            // one queued before is seen by the check above, so no row waits without a pass.
            scheduleUpload();
        }
    }
}
