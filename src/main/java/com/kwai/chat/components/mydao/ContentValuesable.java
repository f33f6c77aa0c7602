/*
 * Contract for data objects that can be written as ContentValues and refreshed from them, with a
 * shared marker string for fields not set.
 */
package com.kwai.chat.components.mydao;

import android.content.ContentValues;

/**
 * 可与ContentValues互相转换的数据对象
 */
public interface ContentValuesable {
    /**
     * "未设置"标记，按引用比较（空串但不是同一个对象）
     */
    String INVALID_STRING = new String("");

    ContentValues toContentValues();

    void updateByContentValues(ContentValues cv);
}
