/*
 * Generic data access over the first table of a DatabaseHelper, for one ContentValues-convertible
 * type. Writes take the helper's write lock, run the SQL, release the lock, then optionally post a
 * DatabaseChangedEvent on the default EventBus. Subclasses supply the mapping from a Cursor row or
 * from ContentValues back to an object; queries use the same database but take no lock.
 */
package com.kwai.chat.components.mydao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kwai.chat.components.mydao.db.DatabaseHelper;
import com.kwai.chat.components.mydao.event.DatabaseChangedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基于DatabaseHelper第一张表的通用增删改查；写操作在写锁下进行，notifyChange时发出DatabaseChangedEvent
 */
public abstract class CommonDaoImpl<T extends ContentValuesable> extends DaoImpl<T> {
    /**
     * Keys under which changed objects are grouped in DatabaseChangedEvent.
     */
    public static final int CHANGE_TYPE_INSERT = 1;
    public static final int CHANGE_TYPE_DELETE = 2;
    public static final int CHANGE_TYPE_UPDATE = 3;

    private final DatabaseHelper mDatabaseHelper;
    private final Context mContext;

    public CommonDaoImpl(DatabaseHelper helper, Context context) {
        mDatabaseHelper = helper;
        mContext = context;
    }

    /**
     * Called once per row by queryList, with the cursor already moved to that row.
     */
    protected abstract T getDataObject(Cursor cursor);

    /**
     * Used to build the objects carried by insert and update events from the values written.
     */
    protected abstract T getDataObject(ContentValues cv);

    protected abstract List<String> getLogicalPrimaryKeyColunmName();

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    /**
     * Reads go through this writable handle too; the helper reopens it if the database name has
     * changed.
     */
    protected SQLiteDatabase getWritableDatabase() {
        return mDatabaseHelper.getWritableDatabase(mContext);
    }

    private String getTableName() {
        return mDatabaseHelper.getFirstTableProperty().getTableName();
    }

    public boolean insert(T dataObject) {
        return insert(dataObject, false);
    }

    public boolean insert(T dataObject, boolean notifyChange) {
        if (dataObject == null) {
            return false;
        }
        // Delegates to the array form, so a single insert gets the same transaction and event
        // handling; true when one row went in.
        return bulkInsert(new ContentValues[]{dataObject.toContentValues()}, notifyChange) > 0;
    }

    public int bulkInsert(ContentValues[] cvArray) {
        return bulkInsert(cvArray, false);
    }

    @Override
    public int bulkInsert(ContentValues[] cvArray, boolean notifyChange) {
        if (cvArray == null || cvArray.length == 0) {
            return 0;
        }
        int inserted = 0;
        List<T> insertedList = new ArrayList<>(cvArray.length);
        mDatabaseHelper.tryLockWrite();
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                for (ContentValues cv : cvArray) {
                    if (database.insert(getTableName(), null, cv) > 0) {
                        inserted++;
                        insertedList.add(getDataObject(cv));
                    }
                }
                // Reached only if no exception escaped the loop; otherwise endTransaction rolls
                // every row back.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Unlocking in finally keeps the lock from staying held after an exception; the event
            // is posted only after this.
            mDatabaseHelper.tryUnlockWrite();
        }
        if (notifyChange && inserted > 0) {
            postChange(CHANGE_TYPE_INSERT, insertedList);
        }
        return inserted;
    }

    public int update(T dataObject) {
        return 0;
    }

    public int update(ContentValues values, String where, String[] whereArgs) {
        return update(values, where, whereArgs, false);
    }

    public int update(ContentValues values, String where, String[] whereArgs, boolean notifyChange) {
        int updated;
        mDatabaseHelper.tryLockWrite();
        try {
            // The update event carries one object built from these values, not the full updated
            // rows.
            updated = getWritableDatabase().update(getTableName(), values, where, whereArgs);
        } finally {
            mDatabaseHelper.tryUnlockWrite();
        }
        if (notifyChange && updated > 0) {
            postChange(CHANGE_TYPE_UPDATE, Collections.singletonList(getDataObject(values)));
        }
        return updated;
    }

    public int delete(T dataObject) {
        return 0;
    }

    public int delete(String where, String[] whereArgs) {
        return delete(where, whereArgs, false);
    }

    public int delete(String where, String[] whereArgs, boolean notifyChange) {
        int deleted;
        List<T> deletedList = null;
        mDatabaseHelper.tryLockWrite();
        try {
            // The rows to report are read before deleting and inside the same lock, so the event
            // lists exactly what this call removes.
            if (notifyChange) {
                deletedList = queryList(where, whereArgs, null, null, null, null);
            }
            deleted = getWritableDatabase().delete(getTableName(), where, whereArgs);
        } finally {
            mDatabaseHelper.tryUnlockWrite();
        }
        if (notifyChange && deleted > 0) {
            postChange(CHANGE_TYPE_DELETE, deletedList);
        }
        return deleted;
    }

    /**
     * 查询全部列（按建表顺序），没有结果时返回空列表
     */
    public List<T> queryList(String selection, String[] selectionArgs, String groupBy, String having,
                             String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(getTableName(), null, selection, selectionArgs,
                groupBy, having, orderBy, limit);
        // The cursor is closed in finally even if getDataObject throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(getDataObject(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 供ContentProvider使用的查询，projection为null或{"*"}时查全部列
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String orderBy) {
        if (projection != null && projection.length == 1 && "*".equals(projection[0])) {
            projection = null;
        }
        return getWritableDatabase().query(getTableName(), projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Both table and database names must match, so the same table in another database (after the
     * name changes) is not treated as related.
     */
    public boolean isRelatedDatabaseChangedEvent(DatabaseChangedEvent event) {
        return event != null && getTableName().equals(event.getTableName())
                && mDatabaseHelper.getDatabaseName().equals(event.getDatabaseName());
    }

    /**
     * One event per write call, holding only the given change type and list.
     */
    private void postChange(int changeType, List<T> dataList) {
        DatabaseChangedEvent event = new DatabaseChangedEvent(getTableName(), mDatabaseHelper.getDatabaseName());
        event.addChangedDataList(changeType, dataList);
        EventBus.getDefault().post(event);
    }
}
