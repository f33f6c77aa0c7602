/*
 * Room entity with one row per queued log. The public fields are the columns Room binds and reads.
 */
package com.kuaishou.android.vader.persistent;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One persisted log, kept until its channel has uploaded it.
 */
@Entity
public class LogRecord {
    /**
     * 0 until inserted. The insert binds 0 as NULL through nullif, SQLite assigns the next id, and
     * LogRecordPersistor copies it back.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    /** Channel ordinal. */
    public int channelType;

    /**
     * Comes from SequenceIdGenerator and, unlike id, is meant for the server.
     */
    public int seqId;

    public long clientTimestamp;

    public byte[] payload;

    public LogRecord() {
    }

    public LogRecord(int channelType, int seqId, long clientTimestamp, byte[] payload) {
        this.channelType = channelType;
        this.seqId = seqId;
        this.clientTimestamp = clientTimestamp;
        this.payload = payload;
    }
}
