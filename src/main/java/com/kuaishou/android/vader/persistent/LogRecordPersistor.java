/*
 * Wraps the DAO in channel terms. add inserts and records the new row id, getLogs reads a
 * channel's oldest rows by ordinal, and delete removes uploaded rows and reports any shortfall.
 */
package com.kuaishou.android.vader.persistent;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the records in the database until their upload succeeds. Room refuses the main thread, so
 * it is called from the assembler's and the channels' threads only.
 */
@Singleton
public class LogRecordPersistor {
    private final Logger logger;
    private final LogRecordDatabase database;

    @Inject
    public LogRecordPersistor(Logger logger, LogRecordDatabase database) {
        this.logger = logger;
        this.database = database;
    }

    public void add(LogRecord record) {
        // Copying the assigned id back makes the record usable with delete, which matches on id.
        record.id = database.logRecordDao().insert(record);
    }

    public List<LogRecord> getLogs(Channel channel, int limit) {
        return database.logRecordDao().getLogs(channel.ordinal(), limit);
    }

    public void delete(List<LogRecord> records) {
        int deleted = database.logRecordDao().delete(records);
        // Fewer rows deleted than given, e.g. 198 of 200, means some were already gone. This is
        // reported through the logger, not thrown, so the upload pass goes on.
        if (deleted != records.size()) {
            logger.exception(new IllegalStateException(
                    "Deleted " + deleted + " of " + records.size() + " uploaded records"));
        }
    }
}
