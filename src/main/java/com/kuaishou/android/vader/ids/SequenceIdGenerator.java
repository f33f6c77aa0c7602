/*
 * Hands out increasing int ids under the object's lock. The starting point is loaded lazily on the
 * first call, and each new id is saved right after it is taken.
 */
package com.kuaishou.android.vader.ids;

import android.content.Context;
import android.content.SharedPreferences;

import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Gives each log a sequence id that grows across restarts, so the server can spot gaps and
 * duplicates. The last id is kept in SharedPreferences; the first call also looks at the
 * database, in case the preferences were lost while records were still waiting. Nothing is read in
 * the constructor, which runs on the main thread.
 */
@Singleton
public class SequenceIdGenerator {
    private static final String PREFS_NAME = "vader_sequence_id";
    private static final String KEY_LAST_ID = "last_id";

    private final Context context;
    private final LogRecordDatabase database;
    private final Logger logger;
    private SharedPreferences preferences;
    /**
     * -1 means not yet loaded. After the first call it is always at least 1, because the loaded
     * value is at least 0 before the increment.
     */
    private int lastId = -1;

    @Inject
    public SequenceIdGenerator(Context context, LogRecordDatabase database, Logger logger) {
        this.context = context;
        this.database = database;
        this.logger = logger;
    }

    public synchronized int nextSequenceId() {
        if (lastId < 0) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            lastId = preferences.getInt(KEY_LAST_ID, 0);
            try {
                // Taking the larger value keeps ids above those of rows still stored. For example,
                // a stored preference of 0 and a table maximum of 37 make the next id 38. If the
                // query fails, the preference value is used alone.
                lastId = Math.max(lastId, database.logRecordDao().getMaxSeqId());
            } catch (RuntimeException e) {
                logger.exception(e);
            }
        }
        lastId++;
        // apply() saves in the background, so the caller, the assembler thread, does not block on
        // disk.
        preferences.edit().putInt(KEY_LAST_ID, lastId).apply();
        return lastId;
    }
}
