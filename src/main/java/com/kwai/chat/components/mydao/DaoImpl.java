/*
 * Base of the data access objects: subclasses implement array bulk insert, and the list form
 * converts objects and delegates to it.
 */
package com.kwai.chat.components.mydao;

import android.content.ContentValues;

import java.util.List;

/**
 * Dao的基类
 */
public abstract class DaoImpl<T extends ContentValuesable> {

    public abstract int bulkInsert(ContentValues[] cvArray, boolean notifyChange);

    /**
     * 把数据对象转成ContentValues后批量插入
     */
    public int bulkInsert(List<T> list, boolean notifyChange) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        ContentValues[] cvArray = new ContentValues[list.size()];
        for (int i = 0; i < cvArray.length; i++) {
            cvArray[i] = list.get(i).toContentValues();
        }
        return bulkInsert(cvArray, notifyChange);
    }
}
