/*
 * One kvt row (key, value, type) that converts to and from ContentValues and reads itself from a
 * Cursor. Fields start at sentinel values, and toContentValues leaves out any field still at its
 * sentinel. A partly filled object therefore writes only the columns that were set. Equality and
 * hashing use type and key, not value.
 */
package com.kwai.chat.components.appbiz.kvt;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.kwai.chat.components.mydao.ContentValuesable;

/**
 * Kvt 数据类 key:value:type
 */
public final class KvtDataObj implements ContentValuesable {

    protected String key = INVALID_STRING;
    protected String value = INVALID_STRING;
    // -2147389650 表示无效的 type
    protected int type = -2147389650;

    public KvtDataObj() {
    }

    public KvtDataObj(ContentValues cv) {
        updateByContentValues(cv);
    }

    /**
     * Column indexes come from KvtBiz.getColumnIndex, which goes through KvtManager's DAO, so this
     * constructor needs KvtManager to be initialised.
     */
    public KvtDataObj(Cursor c) {
        key = c.getString(KvtBiz.getColumnIndex(KvtDatabaseHelper.COLUMN_KEY));
        value = c.getString(KvtBiz.getColumnIndex(KvtDatabaseHelper.COLUMN_VALUE));
        type = c.getInt(KvtBiz.getColumnIndex(KvtDatabaseHelper.COLUMN_TYPE));
    }

    public KvtDataObj(String key, String value, int type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Compared by reference, so only the sentinel object itself is skipped. Example: new
        // KvtDataObj() after setKey("a") yields values holding just the key column.
        if (key != INVALID_STRING) {
            cv.put(KvtDatabaseHelper.COLUMN_KEY, key);
        }
        if (value != INVALID_STRING) {
            cv.put(KvtDatabaseHelper.COLUMN_VALUE, value);
        }
        if (type != -2147389650) {
            cv.put(KvtDatabaseHelper.COLUMN_TYPE, type);
        }
        return cv;
    }

    @Override
    public final void updateByContentValues(ContentValues cv) {
        if (cv != null) {
            // Only columns present in cv overwrite a field; absent ones keep their current value.
            if (cv.containsKey(KvtDatabaseHelper.COLUMN_KEY)) {
                key = cv.getAsString(KvtDatabaseHelper.COLUMN_KEY);
            }
            if (cv.containsKey(KvtDatabaseHelper.COLUMN_VALUE)) {
                value = cv.getAsString(KvtDatabaseHelper.COLUMN_VALUE);
            }
            if (cv.containsKey(KvtDatabaseHelper.COLUMN_TYPE)) {
                type = cv.getAsInteger(KvtDatabaseHelper.COLUMN_TYPE);
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KvtDataObj that = (KvtDataObj) o;

        // A null key is never equal to another object, even one with the same type and a null key.
        return type == that.type && key != null && key.equals(that.key);
    }

    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + type;
        // An empty or null key adds nothing, so equal objects, which share a non-null key, still
        // hash alike.
        if (!TextUtils.isEmpty(key)) {
            result = 31 * result + key.hashCode();
        }
        return result;
    }
}
