/*
 * Gives the statistics table a single data-access object over StatisticsDatabaseHelper, created
 * once when the class loads, using the application context from GlobalData. The single-argument
 * write methods forward to their full versions with notifyChange false. Its bulkInsert writes a
 * whole batch inside one write lock and one transaction, and StatisticsDataObj calls
 * getColumnIndex on this instance to map cursor columns.
 */
package com.kwai.chat.components.statistics.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mydao.CommonDaoImpl;
import com.kwai.chat.components.mydao.db.DatabaseHelper;

import java.util.List;

class StatisticsDao extends CommonDaoImpl<StatisticsDataObj> {
    /**
     * Built eagerly at class load, so GlobalData.app() must already return the application context
     * when this class is first used.
     */
    private static StatisticsDao sInstance = new StatisticsDao(new StatisticsDatabaseHelper(), GlobalData.app());

    public static StatisticsDao getInstance() {
        return sInstance;
    }

    private StatisticsDao(DatabaseHelper databaseHelper, Context context) {
        super(databaseHelper, context);
    }

    @Override
    public int delete(StatisticsDataObj dataObject) {
        return 0;
    }

    @Override
    protected StatisticsDataObj getDataObject(Cursor cursor) {
        return new StatisticsDataObj(cursor);
    }

    @Override
    protected StatisticsDataObj getDataObject(ContentValues contentValue) {
        return new StatisticsDataObj(contentValue);
    }

    @Override
    protected List<String> getLogicalPrimaryKeyColunmName() {
        return null;
    }

    @Override
    public boolean insert(StatisticsDataObj dataObject) {
        // Forwards with notifyChange false; the bulkInsert, delete and update overrides below do
        // the same.
        return insert(dataObject, false);
    }

    @Override
    public int bulkInsert(final ContentValues[] contentValues) {
        return bulkInsert(contentValues, false);
    }

    @Override
    public int update(StatisticsDataObj dataObject) {
        return 0;
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return delete(selection, selectionArgs, false);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return update(values, selection, selectionArgs, false);
    }

    /**
     * All rows go in under one write lock and one transaction, and notifyChange is not used. With
     * CONFLICT_REPLACE, a row whose _id already exists replaces it and still counts. A row whose
     * insert throws SQLException is skipped while the rest continue. Only positive new ids are
     * counted.
     */
    @Override
    public int bulkInsert(final ContentValues[] contentValues, boolean notifyChange) {
        int nInserted = 0;

        if (null != contentValues && contentValues.length > 0) {
            // Uses the first registered table, which is the only one StatisticsDatabaseHelper
            // adds.
            final String tableName = this.getDatabaseHelper().getFirstTableProperty().getTableName();

            try {
                // 放入这里可避免在循环时多次加锁带来的性能问题
                getDatabaseHelper().tryLockWrite();

                final SQLiteDatabase database = getWritableDatabase();
                database.beginTransaction();
                try {
                    for (ContentValues contentValue : contentValues) {
                        long rowId = 0;

                        try {
                            // A per-row SQLException is caught here so it does not reach the outer
                            // catch and roll back the rows already written.
                            rowId = database.insertWithOnConflict(tableName, null, contentValue,
                                    SQLiteDatabase.CONFLICT_REPLACE);
                        } catch (SQLException e) {
                        }

                        // insertWithOnConflict returns -1 on failure, and a caught exception
                        // leaves rowId at 0, so neither is counted.
                        if (rowId > 0) {
                            nInserted++;
                        }
                    }

                    // Reached only when the whole loop finishes; any other exception skips it and
                    // endTransaction rolls the batch back, while nInserted still holds the rows
                    // counted before the failure.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    // 未标记成功，事务结束时回滚
                } finally {
                    database.endTransaction();
                }
            } finally {
                // Released in finally, so the lock is freed even if opening the database or ending
                // the transaction throws.
                getDatabaseHelper().tryUnlockWrite();
            }


        }

        return nInserted;
    }

    // 供 StatisticsDataObj 从游标读取列
    int getColumnIndex(String columnName) {
        return getDatabaseHelper().getColumnIndex(columnName);
    }
}
