/*
 * Collects column names for a table-level UNIQUE clause that TableProperty appends to its create
 * statement.
 */
package com.kwai.chat.components.mydao.constraint;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表级唯一约束 UNIQUE (col1, col2, ...)
 */
public class TableUniqueConstraint {
    private final List<String> mColumnNames = new ArrayList<>();

    public TableUniqueConstraint() {
    }

    public void addUniqueColumnName(String columnName) {
        mColumnNames.add(columnName);
    }

    /**
     * Columns appear in insertion order, so adding "a" then "b" gives "UNIQUE (a, b)".
     */
    public String toSql() {
        return "UNIQUE (" + TextUtils.join(", ", mColumnNames) + ")";
    }
}
