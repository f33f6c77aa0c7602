/*
 * Room database holding the LogRecord table at schema version 1. logRecordDao is the single access
 * point to its rows.
 */
package com.kuaishou.android.vader.persistent;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * Room database of the records waiting for upload. Room loads LogRecordDatabase_Impl for it.
 */
@Database(entities = LogRecord.class, version = 1, exportSchema = false)
public abstract class LogRecordDatabase extends RoomDatabase {

    public abstract LogRecordDao logRecordDao();
}
