/*
 * Data access for the kvt table, where a row is identified by its type together with its key.
 * Single-row delete and update match on both columns through CRITERIA_TYPE_AND_KEY. bulkInsert
 * collapses duplicate (type, key) entries and writes them in one transaction under the helper's
 * write lock, replacing on conflict. It can then post a DatabaseChangedEvent on the default
 * EventBus that lists only the rows actually inserted.
 */
package com.kwai.chat.components.appbiz.kvt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.kwai.chat.components.mydao.CommonDaoImpl;
import com.kwai.chat.components.mydao.db.DatabaseHelper;
import com.kwai.chat.components.mydao.event.DatabaseChangedEvent;
import com.kwai.chat.components.mylogger.MyLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class KvtDao extends CommonDaoImpl<KvtDataObj> {

    public static final String CRITERIA_TYPE = KvtDatabaseHelper.COLUMN_TYPE + " =? ";

    public static final String CRITERIA_TYPE_AND_KEY =
            KvtDatabaseHelper.COLUMN_TYPE + " =? AND " + KvtDatabaseHelper.COLUMN_KEY + " =? ";

    public KvtDao(DatabaseHelper helper, Context context) {
        super(helper, context);
    }

    @Override
    protected List<String> getLogicalPrimaryKeyColunmName() {
        // 本dao是多主键的，type, key
        return null;
    }

    @Override
    protected KvtDataObj getDataObject(Cursor cursor) {
        return new KvtDataObj(cursor);
    }

    @Override
    protected KvtDataObj getDataObject(ContentValues cv) {
        return new KvtDataObj(cv);
    }

    @Override
    public int delete(KvtDataObj dataObject) {
        // A null object deletes nothing and returns 0; update below follows the same rule.
        int effected = 0;
        if (dataObject != null) {
            effected =
                    delete(CRITERIA_TYPE_AND_KEY,
                            new String[] { String.valueOf(dataObject.getType()), dataObject.getKey() });
        }
        return effected;
    }

    @Override
    public int update(KvtDataObj dataObject) {
        int effected = 0;
        if (dataObject != null) {
            // Every column set by toContentValues is written, but only the row with the same type
            // and key is touched.
            effected =
                    update(dataObject.toContentValues(), CRITERIA_TYPE_AND_KEY,
                            new String[] { String.valueOf(dataObject.getType()), dataObject.getKey() });
        }
        return effected;
    }

    @Override
    public int bulkInsert(ContentValues[] cvArray, boolean notifyChange) {
        int effected = 0;

        if (cvArray != null && cvArray.length > 0) {
            List<KvtDataObj> notifyList = new ArrayList<KvtDataObj>(cvArray.length);
            // 按 type + key 去重，相同的记录只插入最后一条
            Map<String, ContentValues> cvMap = new HashMap<String, ContentValues>((int) (cvArray.length * 1.5));
            for (ContentValues cv : cvArray) {
                // Example: entries (type 1, key a, value x) and then (type 1, key a, value y) both
                // map to 1:a, so only the y entry is kept. The HashMap does not keep the input
                // order.
                String tagKey = cv.getAsString(KvtDatabaseHelper.COLUMN_TYPE) + ":" + cv.getAsString(KvtDatabaseHelper.COLUMN_KEY);
                cvMap.put(tagKey, cv);
            }
            final DatabaseHelper databaseHelper = getDatabaseHelper();
            final String tableName = databaseHelper.getFirstTableProperty().getTableName();
            try {
                // The write lock is taken before the transaction begins and released only after
                // endTransaction in the inner finally. A failure anywhere therefore still ends the
                // transaction and frees the lock.
                getDatabaseHelper().tryLockWrite();
                SQLiteDatabase database = getWritableDatabase();
                Collection<ContentValues> cvCollection = cvMap.values();
                database.beginTransaction();
                try {
                    for (ContentValues cv : cvCollection) {
                        long rowId = 0;
                        try {
                            // CONFLICT_REPLACE turns a clash on the (type, key) unique constraint
                            // into a replacement of the old row. A failed insert is logged and
                            // leaves rowId at 0, so it is neither counted nor reported.
                            rowId = database.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        } catch (SQLException ex) {
                            MyLog.e(ex);
                        }
                        if (rowId > 0) {
                            ++effected;

                            // 数据库更新通知，只把insert成功的数据返回，以供使用者判断 改变的数据是否，跟自己是否有关系
                            notifyList.add(new KvtDataObj(cv));
                        }
                    }
                    // Reached only if the loop finishes. An exception thrown inside the loop skips
                    // this call, and endTransaction then rolls the whole batch back.
                    database.setTransactionSuccessful();
                } catch (Exception ex) {
                    MyLog.e(ex);
                } finally {
                    database.endTransaction();
                }
            } finally {
                getDatabaseHelper().tryUnlockWrite();
            }

            MyLog.v(tableName + String.format(", bulkInsert() insert %s data", effected));

            // Posted after the lock is released. A null or empty input returns 0 without posting
            // anything.
            if (notifyChange) {
                DatabaseChangedEvent event = new DatabaseChangedEvent(tableName, getDatabaseHelper().getDatabaseName());
                event.addChangedDataList(CHANGE_TYPE_INSERT, notifyList);
                EventBus.getDefault().post(event);
            }
        }
        return effected;
    }
}
