/*
 * Table definition that keeps columns in insertion order alongside UNIQUE constraints and renders
 * them into one create statement, with an autoincrement _id prepended.
 */
package com.kwai.chat.components.mydao.property;

import com.kwai.chat.components.mydao.constraint.TableUniqueConstraint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表定义：表名、按顺序的列（名称, 类型定义）与表约束；_id 自增主键总是第一列
 */
public class TableProperty {
    public static final String COLUMN_ID = "_id";

    private final String mTableName;
    /**
     * Insertion-ordered, so column order in SQL and in getColumnIndex follows addColumnProperty
     * calls. Adding an existing name replaces its type but keeps its position.
     */
    private final LinkedHashMap<String, String> mColumns = new LinkedHashMap<>();
    private final List<TableUniqueConstraint> mConstraints = new ArrayList<>();

    public TableProperty(String tableName) {
        mTableName = tableName;
    }

    public String getTableName() {
        return mTableName;
    }

    public void addColumnProperty(String name, String typeDef) {
        mColumns.put(name, typeDef);
    }

    public void addTableConstraint(TableUniqueConstraint constraint) {
        mConstraints.add(constraint);
    }

    /**
     * A fresh copy each call, so changing the returned list does not change the table.
     */
    public List<String> getColumnNames() {
        return new ArrayList<>(mColumns.keySet());
    }

    /**
     * Table "t" with column ("name", "TEXT ") and a unique constraint on name gives "CREATE TABLE
     * IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, UNIQUE (name))". IF NOT
     * EXISTS lets it run against an existing table without error.
     */
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : mColumns.entrySet()) {
            sql.append(", ").append(column.getKey()).append(' ').append(column.getValue().trim());
        }
        for (TableUniqueConstraint constraint : mConstraints) {
            sql.append(", ").append(constraint.toSql());
        }
        return sql.append(')').toString();
    }
}
