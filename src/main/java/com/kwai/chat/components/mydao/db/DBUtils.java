/*
 * Static SQL helpers: building an IN clause with positional placeholders and adding a column to an
 * existing table while tolerating SQL failures.
 */
package com.kwai.chat.components.mydao.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.kwai.chat.components.mylogger.MyLog;

public final class DBUtils {
    private DBUtils() {
    }

    /**
     * "column IN (?,?,...)"，count 个占位符
     */
    public static String getInClauseWithPlaceholders(String column, int count) {
        StringBuilder builder = new StringBuilder(column.length() + 6 + count * 2).append(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.append(')').toString();
    }

    /**
     * 添加列，列已存在时忽略
     */
    public static void safeAddColumn(SQLiteDatabase db, String table, String column, String typeDef) {
        // Any SQLException, such as a column already present, is logged as a warning and
        // swallowed; other exceptions still propagate.
        try {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + typeDef.trim());
        } catch (SQLException e) {
            MyLog.w("safeAddColumn " + table + "." + column + ": " + e.getMessage());
        }
    }
}
