/*
 * Room database implementation. createOpenHelper builds a RoomOpenHelper whose delegate creates
 * the LogRecord table and the identity row, and passes the database name and this callback to the
 * configured SQLite helper factory. Room calls createOpenHelper and createInvalidationTracker
 * while setting the database up. logRecordDao lazily builds one shared LogRecordDao_Impl bound to
 * this database.
 */
package com.kuaishou.android.vader.persistent;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * What Room's annotation processor generates for LogRecordDatabase, written by hand (the build
 * runs no annotation processor). Room.databaseBuilder(..).build() loads it by name.
 */
public final class LogRecordDatabase_Impl extends LogRecordDatabase {
  /**
   * Stored in room_master_table at creation. Room checks the stored value against this one when
   * the file opens, so the two must stay equal.
   */
  private static final String IDENTITY_HASH = "vader-log-record-v1";

  private volatile LogRecordDao _logRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names and types must match LogRecord's fields and the SQL used by
        // LogRecordDao_Impl.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LogRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelType` INTEGER NOT NULL, `seqId` INTEGER NOT NULL, `clientTimestamp` INTEGER NOT NULL, `payload` BLOB)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `LogRecord`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker and the builder callbacks
        // use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Version 1 is the only schema, so there is no migration to check.
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite helper actually opens the file.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers the one table whose changes Room tracks.
    return new InvalidationTracker(this, "LogRecord");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `LogRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction has ended. VACUUM cannot run inside a
      // transaction, hence the inTransaction check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LogRecordDao logRecordDao() {
    // Double-checked locking on the volatile field builds a single DAO even under concurrent first
    // calls.
    if (_logRecordDao != null) {
      return _logRecordDao;
    } else {
      synchronized (this) {
        if (_logRecordDao == null) {
          _logRecordDao = new LogRecordDao_Impl(this);
        }
        return _logRecordDao;
      }
    }
  }
}
