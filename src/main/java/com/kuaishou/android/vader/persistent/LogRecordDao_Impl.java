/*
 * Room DAO implementation over RoomDatabase. Insert and delete each run in their own transaction
 * through Room's entity adapters. The two queries bind arguments into pooled RoomSQLiteQuery
 * objects, read the cursor by column name and release both in finally. LogRecordPersistor is its
 * only caller shown, and it reaches it through LogRecordDatabase.logRecordDao().
 */
package com.kuaishou.android.vader.persistent;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * What Room's annotation processor generates for LogRecordDao, written by hand.
 */
public final class LogRecordDao_Impl implements LogRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LogRecord> __insertionAdapterOfLogRecord;

  private final EntityDeletionOrUpdateAdapter<LogRecord> __deletionAdapterOfLogRecord;

  public LogRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogRecord = new EntityInsertionAdapter<LogRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an unsaved id of 0 into NULL, so AUTOINCREMENT picks the next id. A
        // nonzero id that already exists aborts the insert.
        return "INSERT OR ABORT INTO `LogRecord`(`id`,`channelType`,`seqId`,`clientTimestamp`,`payload`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogRecord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.channelType);
        stmt.bindLong(3, value.seqId);
        stmt.bindLong(4, value.clientTimestamp);
        // The payload column is nullable, so a null array is stored as SQL NULL rather than
        // failing the bind.
        if (value.payload == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.payload);
        }
      }
    };
    this.__deletionAdapterOfLogRecord = new EntityDeletionOrUpdateAdapter<LogRecord>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so each record must carry the id it got at insert.
        return "DELETE FROM `LogRecord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogRecord value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public long insert(LogRecord record) {
    // The transaction makes the insert all-or-nothing. endTransaction in finally rolls back if the
    // adapter throws.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfLogRecord.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<LogRecord> records) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple returns the number of rows removed. Ids already gone add 0, so the total
      // can be below the list size.
      _total += __deletionAdapterOfLogRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LogRecord> getLogs(int channelType, int limit) {
    final String _sql = "SELECT * FROM LogRecord WHERE channelType = ? ORDER BY id LIMIT ?";
    // The 2 is the number of bind arguments. The statement comes from a pool and goes back through
    // release().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, channelType);
    _statement.bindLong(2, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, so column order in the table does not matter.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelType = _cursor.getColumnIndexOrThrow("channelType");
      final int _cursorIndexOfSeqId = _cursor.getColumnIndexOrThrow("seqId");
      final int _cursorIndexOfClientTimestamp = _cursor.getColumnIndexOrThrow("clientTimestamp");
      final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
      final List<LogRecord> _result = new ArrayList<LogRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LogRecord _item = new LogRecord();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.channelType = _cursor.getInt(_cursorIndexOfChannelType);
        _item.seqId = _cursor.getInt(_cursorIndexOfSeqId);
        _item.clientTimestamp = _cursor.getLong(_cursorIndexOfClientTimestamp);
        _item.payload = _cursor.getBlob(_cursorIndexOfPayload);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the statement is released, on both normal and exceptional exit.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMaxSeqId() {
    final String _sql = "SELECT MAX(seqId) FROM LogRecord";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // No row gives 0. The table check in SequenceIdGenerator then adds nothing.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
