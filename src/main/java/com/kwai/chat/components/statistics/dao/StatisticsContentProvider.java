package com.kwai.chat.components.statistics.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the statistic_data table of MyStatistic.db to StatisticsBiz, from any process. Its
 * authority is the one given to setAuthority, else the one the manifest declares.
 */
public class StatisticsContentProvider extends ContentProvider {
    private static volatile String sAuthority;

    public static void setAuthority(String authority) {
        sAuthority = authority;
    }

    public static Uri getContentUri() {
        return Uri.parse("content://" + sAuthority + "/" + StatisticsDatabaseHelper.TABLE_NAME);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // attachInfo fills the field only when it is unset, so a value passed earlier to
        // setAuthority wins over the manifest's.
        if (sAuthority == null && info != null) {
            sAuthority = info.authority;
        }
    }

    /**
     * The DAO is left alone here: it is created with GlobalData.app(), which the application sets
     * only after the providers are created.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return StatisticsDao.getInstance().query(projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Always a directory type, even for uris that name one row.
        return "vnd.android.cursor.dir/" + StatisticsDatabaseHelper.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A single row goes through bulkInsert. The given uri is returned unchanged rather than a
        // row uri, and null means nothing was inserted.
        return StatisticsDao.getInstance().bulkInsert(new ContentValues[] {values}) > 0 ? uri : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return StatisticsDao.getInstance().delete(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return StatisticsDao.getInstance().update(values, selection, selectionArgs);
    }
}
