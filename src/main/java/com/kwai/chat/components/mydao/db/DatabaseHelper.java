/*
 * Describes a database by name, version and table definitions and opens it on demand. Subclasses
 * supply the name and version; tables are registered with addTableProperty before the first open,
 * since onCreate only creates the tables known then. A ReentrantLock serializes writes for the
 * data access objects that use this helper.
 */
package com.kwai.chat.components.mydao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kwai.chat.components.mydao.property.TableProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库定义（库名、版本、表）与打开；库名在打开时读取，库名变化（如换用户）时打开新的库
 */
public abstract class DatabaseHelper {
    /**
     * Registration order matters: the first entry is the table the data access objects use, and
     * onCreate creates tables in this order.
     */
    private final List<TableProperty> mTableProperties = new ArrayList<>();
    private final ReentrantLock mWriteLock = new ReentrantLock();
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Name the current open helper was built for, compared on each open to detect a name change.
     */
    private String mOpenHelperName;

    public DatabaseHelper() {
    }

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    /**
     * Default does nothing, so a version bump without an override leaves the existing schema
     * untouched.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addTableProperty(TableProperty tableProperty) {
        mTableProperties.add(tableProperty);
    }

    public TableProperty getFirstTableProperty() {
        return mTableProperties.isEmpty() ? null : mTableProperties.get(0);
    }

    /**
     * 第一张表中列的下标：_id 为 0，其余按 addColumnProperty 的顺序；未知列为 -1
     */
    public int getColumnIndex(String column) {
        if (TableProperty.COLUMN_ID.equals(column)) {
            return 0;
        }
        TableProperty table = getFirstTableProperty();
        int index = table != null ? table.getColumnNames().indexOf(column) : -1;
        return index >= 0 ? index + 1 : -1;
    }

    /**
     * Blocks until acquired; being reentrant, the same thread may lock again but must then unlock
     * as many times.
     */
    public void tryLockWrite() {
        mWriteLock.lock();
    }

    public void tryUnlockWrite() {
        // Unlocks only if this thread holds the lock, so an unmatched call does nothing instead of
        // throwing.
        if (mWriteLock.isHeldByCurrentThread()) {
            mWriteLock.unlock();
        }
    }

    /**
     * Synchronized so two threads cannot each build a helper for the same name. The name is
     * re-read every call; when it differs from the last one, a new open helper is made for the new
     * database file.
     */
    public synchronized SQLiteDatabase getWritableDatabase(Context context) {
        String name = getDatabaseName();
        if (mOpenHelper == null || !name.equals(mOpenHelperName)) {
            // The helper is created here but the file is opened, and onCreate or onUpgrade run,
            // only when getWritableDatabase is called below.
            mOpenHelper = new SQLiteOpenHelper(context, name, null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (TableProperty table : mTableProperties) {
                        db.execSQL(table.getCreateTableSql());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DatabaseHelper.this.onUpgrade(db, oldVersion, newVersion);
                }
            };
            mOpenHelperName = name;
        }
        return mOpenHelper.getWritableDatabase();
    }
}
