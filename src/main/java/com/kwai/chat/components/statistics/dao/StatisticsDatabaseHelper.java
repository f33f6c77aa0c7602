/*
 * Defines the single statistic_data table in MyStatistic.db, with text columns for user, event,
 * value and app version plus an integer statisticsType defaulting to 0, and migrates older
 * databases. StatisticsBiz, StatisticsDao and StatisticsDataObj use its column constants to build
 * selections and read rows.
 */
package com.kwai.chat.components.statistics.dao;

import android.database.sqlite.SQLiteDatabase;

import com.kwai.chat.components.mydao.db.DBUtils;
import com.kwai.chat.components.mydao.db.DatabaseHelper;
import com.kwai.chat.components.mydao.property.TableProperty;

class StatisticsDatabaseHelper extends DatabaseHelper {
	/**
	 * 表名
	 */
	public final static String TABLE_NAME = "statistic_data";
	
	/**
	 * userId
	 */
	public final static String COLUMN_USER_ID = "userId";
	
	/**
	 * eventId
	 */
	public final static String COLUMN_EVENT_ID = "eventId";
	
	/**
	 * value
	 */
	public final static String COLUMN_VALUE = "value";
	
	/**
	 * versionName
	 */
	public final static String COLUMN_APP_VERSION_NAME = "versionName";
	
	/**
	 * 统计类型，1 表示必须上传成功的数据，默认 0
	 */
	public static final String COLUMN_STATISTICS_TYPE = "statisticsType";
	
	/**
	 * DB名字
	 */
	private final static String DATABASE_NAME = "MyStatistic.db";
	
	/**
	 * 版本号(版本升级的时候要注意修改)
	 */
	private final static int DATABASE_VERSION = 2;
	

	
	public StatisticsDatabaseHelper() {
		super();
		
		final TableProperty property = new TableProperty(TABLE_NAME);
		property.addColumnProperty(COLUMN_USER_ID, " TEXT ");
		property.addColumnProperty(COLUMN_EVENT_ID, " TEXT ");
		property.addColumnProperty(COLUMN_VALUE, " TEXT ");
		property.addColumnProperty(COLUMN_APP_VERSION_NAME, " TEXT ");
		// Rows inserted without a type get 0, the same value the upgrade below gives existing
		// rows.
		property.addColumnProperty(COLUMN_STATISTICS_TYPE, " INTEGER DEFAULT 0");
		addTableProperty(property);
	}
	
	@Override
	public String getDatabaseName() {
		return DATABASE_NAME;
	}
	
	@Override
	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
		// Only a version 1 database needs work: it gains the statisticsType column with default 0,
		// so its old rows read as type 0. Raising DATABASE_VERSION needs a new case here, since an
		// old version of 2 matches no case and nothing runs.
		switch (oldVersion) {
		case 1:
			String[] tableNames = new String[] {
					TABLE_NAME
			};
			
			for (String tableName : tableNames) {
				DBUtils.safeAddColumn(sqliteDatabase, tableName, COLUMN_STATISTICS_TYPE, " INTEGER DEFAULT 0");
			}
			break;
		}
	}
}
