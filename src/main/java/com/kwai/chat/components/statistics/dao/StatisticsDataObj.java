/*
 * Holds one statistics row and converts it to and from a Cursor and ContentValues. Each field
 * starts at a sentinel, either the shared INVALID_STRING object or the numeric unset value, and
 * toContentValues leaves out any field still at its sentinel. An object built for insertion
 * therefore produces only the columns that were set, with no _id. updateByContentValues overwrites
 * only the keys present, which lets a ContentValues map rebuild an object field by field.
 */
package com.kwai.chat.components.statistics.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mydao.ContentValuesable;
import com.kwai.chat.components.mydao.property.TableProperty;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.StringUtils;

public class StatisticsDataObj implements ContentValuesable {

    /**
     * _id，-2147389650 表示未设置
     */
    protected long id = -2147389650L;

    /**
     * userId
     */
    protected String userId = INVALID_STRING;

    /**
     * eventId
     */
    protected String eventId = INVALID_STRING;

    /**
     * value
     */
    protected String value = INVALID_STRING;

    /**
     * versionName
     */
    protected String versionName = INVALID_STRING;

    /**
     * 统计类型，1 表示必须上传成功的数据；-2147389650 表示未设置
     */
    protected int statisticsType = -2147389650;

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getStatisticsType() {
        return statisticsType;
    }

    public void setStatisticsType(int statisticsType) {
        this.statisticsType = statisticsType;
    }

    public StatisticsDataObj(ContentValues contentValues) {
        updateByContentValues(contentValues);
    }

    public StatisticsDataObj(Cursor cursor) {
        // Column positions come from the DAO's database helper rather than from
        // cursor.getColumnIndex, so the cursor's column layout must match what the helper reports;
        // the "*" projections in StatisticsBiz rely on this.
        this.id = cursor.getLong(StatisticsDao.getInstance().getColumnIndex(TableProperty.COLUMN_ID));
        userId = cursor.getString(StatisticsDao.getInstance().getColumnIndex(StatisticsDatabaseHelper.COLUMN_USER_ID));
        eventId = cursor.getString(StatisticsDao.getInstance().getColumnIndex(StatisticsDatabaseHelper.COLUMN_EVENT_ID));
        value = cursor.getString(StatisticsDao.getInstance().getColumnIndex(StatisticsDatabaseHelper.COLUMN_VALUE));
        versionName = cursor.getString(StatisticsDao.getInstance().getColumnIndex(StatisticsDatabaseHelper.COLUMN_APP_VERSION_NAME));
        statisticsType = cursor.getInt(StatisticsDao.getInstance().getColumnIndex(StatisticsDatabaseHelper.COLUMN_STATISTICS_TYPE));
    }

    /**
     * Sets type 0 explicitly and leaves id unset. Example: new StatisticsDataObj("x") followed by
     * setEventId("e") yields versionName "x", statisticsType 0 and eventId "e", with no _id,
     * userId or value keys.
     */
    public StatisticsDataObj(String versionName) {
        this.versionName = versionName;
        this.statisticsType = 0;
    }

    /**
     * Tags the row with the running app's version name, read through the application context.
     */
    public StatisticsDataObj() {
        this(AndroidUtils.getCurrentVersionName(GlobalData.app()));
    }


    @Override
    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        // With _id left out while it is unset, the insert carries no id value; an id read back
        // from a cursor is written, and under bulkInsert's CONFLICT_REPLACE it replaces that row.
        if (id != -2147389650L) {
            contentValues.put(TableProperty.COLUMN_ID, id);
        }
        // Strings are compared by reference, so only a field still holding the INVALID_STRING
        // object itself is left out; a string passed to a setter is written even when its content
        // is equal to that sentinel's.
        if (this.userId != INVALID_STRING) {
            contentValues.put(StatisticsDatabaseHelper.COLUMN_USER_ID, StringUtils.getStringNotNull(userId));
        }
        if (this.eventId != INVALID_STRING) {
            contentValues.put(StatisticsDatabaseHelper.COLUMN_EVENT_ID, StringUtils.getStringNotNull(eventId));
        }
        if (this.value != INVALID_STRING) {
            contentValues.put(StatisticsDatabaseHelper.COLUMN_VALUE, StringUtils.getStringNotNull(value));
        }
        if (this.versionName != INVALID_STRING) {
            contentValues.put(StatisticsDatabaseHelper.COLUMN_APP_VERSION_NAME, StringUtils.getStringNotNull(versionName));
        }

        if (this.statisticsType != -2147389650) {
            contentValues.put(StatisticsDatabaseHelper.COLUMN_STATISTICS_TYPE, statisticsType);
        }
        return contentValues;
    }

    @Override
    public void updateByContentValues(ContentValues values) {
        // A null map leaves every field unchanged. Otherwise only keys that are present overwrite
        // their field, so the ContentValues constructor keeps the sentinels for absent keys.
        if (null != values) {
            if (values.containsKey(TableProperty.COLUMN_ID)) {
                this.id = values.getAsLong(TableProperty.COLUMN_ID);
            }
            if (values.containsKey(StatisticsDatabaseHelper.COLUMN_USER_ID)) {
                this.userId = values.getAsString(StatisticsDatabaseHelper.COLUMN_USER_ID);
            }
            if (values.containsKey(StatisticsDatabaseHelper.COLUMN_EVENT_ID)) {
                this.eventId = values.getAsString(StatisticsDatabaseHelper.COLUMN_EVENT_ID);
            }
            if (values.containsKey(StatisticsDatabaseHelper.COLUMN_VALUE)) {
                this.value = values.getAsString(StatisticsDatabaseHelper.COLUMN_VALUE);
            }
            if (values.containsKey(StatisticsDatabaseHelper.COLUMN_APP_VERSION_NAME)) {
                this.versionName = values.getAsString(StatisticsDatabaseHelper.COLUMN_APP_VERSION_NAME);
            }
            if (values.containsKey(StatisticsDatabaseHelper.COLUMN_STATISTICS_TYPE)) {
                this.statisticsType = values.getAsInteger(StatisticsDatabaseHelper.COLUMN_STATISTICS_TYPE);
            }
        }
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		return false;
	}


	@Override
	public String toString() {
		return "StatisticsDataObj{" +
				"id=" + id +
				", userId='" + userId + '\'' +
				", eventId='" + eventId + '\'' +
				", value='" + value + '\'' +
				", versionName='" + versionName + '\'' +
				", statisticsType=" + statisticsType +
				'}';

	}
}
