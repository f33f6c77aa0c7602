/*
 * Room DAO for queued logs, covering insertion, per-channel reading, the highest sequence id and
 * batch deletion.
 */
package com.kuaishou.android.vader.persistent;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface LogRecordDao {

    @Insert
    long insert(LogRecord record);

    /**
     * Oldest rows first by id, capped at limit.
     */
    @Query("SELECT * FROM LogRecord WHERE channelType = :channelType ORDER BY id LIMIT :limit")
    List<LogRecord> getLogs(int channelType, int limit);

    /**
     * Taken over all channels, not per channel.
     */
    @Query("SELECT MAX(seqId) FROM LogRecord")
    int getMaxSeqId();

    @Delete
    int delete(List<LogRecord> records);
}
