/*
 * Event describing changes to one table in one database, holding changed data objects grouped by
 * change type.
 */
package com.kwai.chat.components.mydao.event;

import com.kwai.chat.components.mydao.ContentValuesable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库表变更事件：表名、库名、按变更类型（1 插入, 2 删除, 3 更新）分组的数据
 */
public class DatabaseChangedEvent {
    private final String mTableName;
    private final String mDatabaseName;
    private final Map<Integer, List<ContentValuesable>> mChangedData = new HashMap<>();

    public DatabaseChangedEvent(String tableName, String databaseName) {
        mTableName = tableName;
        mDatabaseName = databaseName;
    }

    /**
     * A bucket for the type is created even when dataList is null, so that type is recorded with
     * an empty list. Repeated calls with the same type append to one list.
     */
    public void addChangedDataList(int changeType, List<? extends ContentValuesable> dataList) {
        List<ContentValuesable> list = mChangedData.get(changeType);
        if (list == null) {
            list = new ArrayList<>();
            mChangedData.put(changeType, list);
        }
        if (dataList != null) {
            list.addAll(dataList);
        }
    }

    public String getTableName() {
        return mTableName;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }
}
