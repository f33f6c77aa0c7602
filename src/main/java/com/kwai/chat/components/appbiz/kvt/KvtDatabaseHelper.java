/*
 * Declares the kvt_data table with text key and value columns and an integer type that defaults to
 * 0. The table is made unique on (type, key), which lets KvtDao's replace-on-conflict insert
 * overwrite an existing entry. The database file name takes KvtManager's prefix when that is
 * enabled.
 */
package com.kwai.chat.components.appbiz.kvt;

import android.database.sqlite.SQLiteDatabase;

import com.kwai.chat.components.mydao.constraint.TableUniqueConstraint;
import com.kwai.chat.components.mydao.db.DatabaseHelper;
import com.kwai.chat.components.mydao.property.TableProperty;

class KvtDatabaseHelper extends DatabaseHelper {

    private static final String DATABASE_NAME = "Kvt.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME_KVT = "kvt_data";

    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_TYPE = "type";

    public KvtDatabaseHelper() {
        super();
        // Kvt表
        TableProperty kvtTable = new TableProperty(TABLE_NAME_KVT);
        kvtTable.addColumnProperty(COLUMN_KEY, " TEXT ");
        kvtTable.addColumnProperty(COLUMN_VALUE, " TEXT ");
        kvtTable.addColumnProperty(COLUMN_TYPE, " INTEGER DEFAULT 0 ");

        TableUniqueConstraint tuc = new TableUniqueConstraint();
        tuc.addUniqueColumnName(COLUMN_TYPE);
        tuc.addUniqueColumnName(COLUMN_KEY);

        kvtTable.addTableConstraint(tuc);
        addTableProperty(kvtTable);
    }

    @Override
    public String getDatabaseName() {
        // Example: with the prefix enabled and set to u1_, the file is u1_Kvt.db. KvtManager.init
        // asserts that the prefix is not empty when enabled.
        if (KvtManager.isAddDBNamePrefix()) {
            return KvtManager.getDBNamePrefix() + DATABASE_NAME;
        }
        return DATABASE_NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
