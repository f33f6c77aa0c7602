/*
 * Reads, deletes and inserts statistics rows through the app's ContentResolver at
 * StatisticsContentProvider's URI, turning each cursor row into a StatisticsDataObj. Queries share
 * one default order, statisticsType descending then _id descending, so rows of type 1 come ahead
 * of type 0 and newer ids come first within a type. Every public operation does nothing when the
 * context is null and catches any Throwable, so reads return null or a partial list and writes
 * fail silently. The string helpers at the end build selection and order clauses for callers that
 * pass their own conditions to the general query and delete methods.
 */
package com.kwai.chat.components.statistics.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.kwai.chat.components.mydao.db.DBUtils;
import com.kwai.chat.components.mydao.property.TableProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatisticsBiz {
	
	/**
	 * Same as the capped query with maxCount -1, which the loop treats as no limit.
	 */
	public static List<StatisticsDataObj> getAllStatisticsData(Context context) {
		return getStatisticsData(context, "_id!=0", null, getOrderByStatisticsTypeDescIDDesc(),-1);
	}
	
	/**
	 * 根据maxCount获取优先级高的用户统计
	 * @param context
	 * @param maxCount
	 * @return
	 */
	public static List<StatisticsDataObj> getStatisticsData(Context context, int maxCount) {
		return getStatisticsData(context, "_id!=0", null, getOrderByStatisticsTypeDescIDDesc(),maxCount);
	}
	
	/**
	 * Returns null, not an empty list, when the context is null, the cursor is null or empty, or
	 * the query throws before any row is read; if a row fails to convert mid-loop, the rows read
	 * so far are returned. A maxCount of zero or less reads every row. Example: maxCount 50 on 120
	 * matching rows returns the first 50 in sortOrder, while the list capacity is still sized to
	 * all 120.
	 */
	public static List<StatisticsDataObj> getStatisticsData(Context context, String selection, String[] selectionArgs, String sortOrder,int maxCount) {
		Cursor cursor = null;
				
		List<StatisticsDataObj> datas = null;
		
		if (context != null) {
			try {
				cursor = context.getContentResolver().query(StatisticsContentProvider.getContentUri(), new String[] { "*" }, selection, selectionArgs, sortOrder);
				if (cursor != null && cursor.moveToFirst()) {
					datas = new ArrayList<StatisticsDataObj>(cursor.getCount());
					
					do {
						datas.add(new StatisticsDataObj(cursor));
						
						// Checked after each add, so the loop stops at exactly maxCount rows.
						if(maxCount>0 && datas.size()==maxCount){
							break;
						}
					} while (cursor.moveToNext());
				}
			} catch (Throwable t) {
				
			} finally {
				// Closing in finally releases the cursor on both the normal and the exception
				// path.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		
		return datas;
	}
	
	/**
	 * Same read loop as above but with no cap, filtered by exact userId match and using the
	 * default order; gives null when nothing matches.
	 */
	public static List<StatisticsDataObj> getStatisticsDataByUserId(Context context, String userId) {
		Cursor cursor = null;
				
		List<StatisticsDataObj> datas = null;
		
		if (context != null) {
			try {
				cursor = context.getContentResolver().query(StatisticsContentProvider.getContentUri(), new String[] { "*" }, StatisticsDatabaseHelper.COLUMN_USER_ID + " = ? ", new String[]{userId}, getOrderByStatisticsTypeDescIDDesc());
				if (cursor != null && cursor.moveToFirst()) {
					datas = new ArrayList<StatisticsDataObj>(cursor.getCount());
					
					do {
						datas.add(new StatisticsDataObj(cursor));
					} while (cursor.moveToNext());
				}
			} catch (Throwable t) {
				
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		
		return datas;
	}
	
	/**
	 * Exact match on versionName; like the userId query it has no cap and yields null for no rows.
	 */
	public static List<StatisticsDataObj> getStatisticsDataByVersionName(Context context, String versionName) {
		Cursor cursor = null;
				
		List<StatisticsDataObj> datas = null;
		
		if (context != null) {
			try {
				cursor = context.getContentResolver().query(StatisticsContentProvider.getContentUri(), new String[] { "*" }, StatisticsDatabaseHelper.COLUMN_APP_VERSION_NAME + " = ? ", new String[]{versionName}, getOrderByStatisticsTypeDescIDDesc());
				if (cursor != null && cursor.moveToFirst()) {
					datas = new ArrayList<StatisticsDataObj>(cursor.getCount());
					
					do {
						datas.add(new StatisticsDataObj(cursor));
					} while (cursor.moveToNext());
				}
			} catch (Throwable t) {
				
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		
		return datas;
	}
	
	/**
	 * Null or empty collections are ignored here; otherwise each id becomes its decimal string so
	 * it can be bound as a selection argument by the String[] overload.
	 */
	public static void deleteStatisticsData(Context context, Collection<Long> ids) {
		if (context != null && ids != null && !ids.isEmpty()) {
			int index = 0;
			
			String[] idStrings = new String[ids.size()];
			for (Long id : ids) {
				idStrings[index] = String.valueOf(id);
				++index;
			}
			
			deleteStatisticsData(context, idStrings);
		}
	}
	
	/**
	 * The selection is built from the id column and ids.length placeholders, with the ids bound as
	 * its arguments; unlike the Collection overload, this one does not check for an empty array.
	 */
	public static void deleteStatisticsData(Context context, String[] ids) {
		if (context != null && ids != null) {
			try {
				context.getContentResolver().delete(StatisticsContentProvider.getContentUri(), 
						DBUtils.getInClauseWithPlaceholders(TableProperty.COLUMN_ID, ids.length),
						ids
						);
			} catch (Throwable t) {
				
			}
		}
	}
	
	public static void deleteStatisticsData(Context context, String selection, String[] selectionArgs) {
		if (context != null) {
			try {
				context.getContentResolver().delete(StatisticsContentProvider.getContentUri(), selection, selectionArgs);
			} catch (Throwable t) {
				
			}
		}
	}
	
	/**
	 * Keeps only rows of type 1; rows with any other type, including the default 0, are deleted.
	 */
	public static void deleteAllNonMustBeSuccessStatisticsData(Context context) {
		if (context != null) {
			try {
				context.getContentResolver().delete(StatisticsContentProvider.getContentUri(), 
						StatisticsDatabaseHelper.COLUMN_STATISTICS_TYPE + "!=1",
						null
						);
			} catch (Throwable t) {
				
			}
		}
	}
	
	public static void deleteAllStatisticsData(Context context) {
		if (context != null) {
			try {
				// Matches every row whose _id is not 0.
				context.getContentResolver().delete(StatisticsContentProvider.getContentUri(), "_id!=0", null);
			} catch (Throwable t) {
				
			}
		}
	}
	
	public static void deleteStatisticsDataByUserId(Context context, String userId) {
		// A null or empty userId makes this a no-op.
		if (context != null && !TextUtils.isEmpty(userId)) {
			try {
				context.getContentResolver().delete(StatisticsContentProvider.getContentUri(), StatisticsDatabaseHelper.COLUMN_USER_ID + "=?", new String[] { userId });
			} catch (Throwable t) {
				
			}
		}
	}
	
	public static void deleteStatisticsDataByVersionName(Context context, String versionName) {
		if (context != null && !TextUtils.isEmpty(versionName)) {
			try {
				context.getContentResolver().delete(StatisticsContentProvider.getContentUri(), StatisticsDatabaseHelper.COLUMN_APP_VERSION_NAME + "=?", new String[] { versionName });
			} catch (Throwable t) {
				
			}
		}
	}
	
	public static void insert(Context context, StatisticsDataObj data) {
		if (context != null && data != null) {
			try {
				context.getContentResolver().insert(StatisticsContentProvider.getContentUri(), data.toContentValues());
			} catch (Throwable t) {

			}
		}
	}
	
	/**
	 * Embeds the number in the clause, for example 1 gives "statisticsType=1"; the no-argument
	 * overload at the end returns the ? form, which needs a selection argument instead.
	 */
	public static String getStatisticsTypeSelection(int statisticsType) {
		return StatisticsDatabaseHelper.COLUMN_STATISTICS_TYPE + "=" + statisticsType;
	}
	
	/**
	 * Literal id bounds, for example 100 gives the id column followed by ">=100"; the overloads
	 * without a parameter return placeholder forms whose value goes in selectionArgs.
	 */
	public static String getGreaterThanOrEqualToIDSelection(long id) {
		return TableProperty.COLUMN_ID + ">=" + id;
	}
	
	public static String getLessThanOrEqualToIDSelection(long id) {
		return TableProperty.COLUMN_ID + "<=" + id;
	}
	
	public static String getGreaterThanOrEqualToIDSelection() {
		return TableProperty.COLUMN_ID + ">=?";
	}
	
	public static String getLessThanOrEqualToIDSelection() {
		return TableProperty.COLUMN_ID + "<=?";
	}
	
	/**
	 * The spaces around DESC and the comma produce an ORDER BY list of two keys, type first and id
	 * second.
	 */
	public static String getOrderByStatisticsTypeDescIDDesc() {
		return StatisticsDatabaseHelper.COLUMN_STATISTICS_TYPE + " DESC " + "," + TableProperty.COLUMN_ID + " DESC ";
	}
	
	public static String getStatisticsTypeSelection() {
		return StatisticsDatabaseHelper.COLUMN_STATISTICS_TYPE + "=?";
	}
}
