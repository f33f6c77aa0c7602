package com.kwai.chat.components.statistics;

import android.content.Context;

import com.kwai.chat.components.statistics.dao.StatisticsContentProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计类。
 */
public final class Statistics {


    public static void setAuthority(String authority) {
        StatisticsContentProvider.setAuthority(authority);
    }
    /**
     * 添加统计组件。
     *
     * @param statistics 统计组件。
     * @return 该统计组件的索引。
     */
    public static int addStatistics(IStatistics statistics) {
        // Indices come from a counter that only grows and are never reused. A null component
        // returns -1 and registers nothing.
        return StatisticsManager.getInstance().addStatistics(statistics);
    }

    /**
     * 移除统计组件。
     *
     * @param index 统计组件的索引。
     * @return 成功返回true，失败返回false。
     */
    public static boolean removeStatistics(int index) {
        // Returns true for any non-negative index, even one never registered or already removed. A
        // negative index returns false.
        return StatisticsManager.getInstance().removeStatistics(index);
    }

    /**
     * 事件统计。
     *
     * @param eventId          事件Id
     * @param eventCustomValue 事件定制值
     */
    public static void onEvent(String eventId, int eventCustomValue) {
        StatisticsManager.getInstance().onEvent(eventId, eventCustomValue);
    }

    /**
     * 事件统计。
     *
     * @param eventId 事件Id
     */
    public static void onEvent(String eventId) {
        // The short overloads pass 0 as the custom value, and the MustBeSuccess variants pass 1.
        StatisticsManager.getInstance().onEvent(eventId, 0);
    }

    /**
     * 事件统计。设为必传，对应日志必须要传。
     *
     * @param eventId 事件Id
     */
    public static void onEventMustBeSuccess(String eventId) {
        StatisticsManager.getInstance().onEvent(eventId, 1);
    }

    /**
     * 事件统计。
     *
     * @param eventId         事件Id
     * @param eventParameters 事件参数
     * @param eventCustomValue 统计上传配置
     */
    public static void onEvent(String eventId, HashMap eventParameters, int eventCustomValue) {
        // Broadcast to every registered component in ascending index order.
        StatisticsManager.getInstance().onEvent(eventId, eventParameters, eventCustomValue);
    }

    /**
     * 事件统计。
     *
     * @param eventId         事件Id
     * @param eventParameters 事件参数
     */
    public static void onEvent(String eventId, Map eventParameters) {
        StatisticsManager.getInstance().onEvent(eventId, new HashMap(eventParameters), 0);
    }

    /**
     * 事件统计。设为必传，对应日志必须要传。
     *
     * @param eventId         事件Id
     * @param eventParameters 事件参数
     */
    public static void onEventMustBeSuccess(String eventId, HashMap eventParameters) {
        StatisticsManager.getInstance().onEvent(eventId, eventParameters, 1);
    }

    /**
     * 事件统计
     *
     * @param eventId         事件Id
     * @param eventParameters 事件参数
     * @param eventLabel      事件分类
     * @param eventCustomValue 统计上传配置
     */
    public static void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel, int eventCustomValue) {
        StatisticsManager.getInstance().onEventValue(eventId, eventParameters, eventLabel, eventCustomValue);
    }

    /**
     * 事件统计
     *
     * @param eventId         事件Id
     * @param eventParameters 事件参数
     * @param eventLabel      事件分类
     */
    public static void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel) {
        StatisticsManager.getInstance().onEventValue(eventId, eventParameters, eventLabel, 0);
    }

    /**
     * 事件统计，发给索引为1的组件。
     *
     * @param eventId         事件Id
     * @param eventParameters 事件参数
     * @param eventCustomValue 统计上传配置
     */
    public static void onEventValueMustBeSuccess(String eventId, HashMap eventParameters, int eventCustomValue) {
        // The trailing 1 is a component index, not a custom value. Only the component registered
        // at index 1 receives this event, and nothing is sent if that slot is empty. With no
        // earlier failed adds, index 1 is the second component added.
        StatisticsManager.getInstance().onEvent(eventId, eventParameters, eventCustomValue, 1);
    }

    /**
     * 页面打开。
     *
     * @param context 要统计的页面上下文。
     * @param pageCustomValue 页面上报策略
     */
    public static void onResume(Context context, int pageCustomValue) {
        // Reaches every registered component, lowest index first.
        StatisticsManager.getInstance().onResume(context, pageCustomValue);
    }

    /**
     * 页面打开。
     *
     * @param context 要统计的页面上下文。
     */
    public static void onResume(Context context) {
        StatisticsManager.getInstance().onResume(context, 0);
    }

    /**
     * 页面打开。设为必传，对应日志必须要传。
     *
     * @param context 要统计的页面上下文。
     */
    public static void onResumeMustBeSuccess(Context context) {
        StatisticsManager.getInstance().onResume(context, 1);
    }

    /**
     * 页面关闭。
     *
     * @param context 要统计的页面上下文。
     * @param pageCustomValue 页面上报策略
     */
    public static void onPause(Context context, int pageCustomValue) {
        StatisticsManager.getInstance().onPause(context, pageCustomValue);
    }

    /**
     * 页面关闭。
     *
     * @param context 要统计的页面上下文。
     */
    public static void onPause(Context context) {
        StatisticsManager.getInstance().onPause(context, 0);
    }

    /**
     * 页面关闭。设为必传，对应日志必须要传。
     *
     * @param context 要统计的页面上下文。
     */
    public static void onPauseMustBeSuccess(Context context) {
        StatisticsManager.getInstance().onPause(context, 1);
    }

    /**
     * 页面打开。
     *
     * @param pageId           页面ID。
     * @param pageCustomValue  页面上报策略
     */
    public static void onPageStart(String pageId, int pageCustomValue) {
        StatisticsManager.getInstance().onPageStart(pageId, pageCustomValue);
    }

    /**
     * 页面打开。
     *
     * @param pageId 页面ID。
     */
    public static void onPageStart(String pageId) {
        StatisticsManager.getInstance().onPageStart(pageId, 0);
    }

    /**
     * 页面打开。设为必传，对应日志必须要传。
     *
     * @param pageId 页面ID。
     */
    public static void onPageStartMustBeSuccess(String pageId) {
        StatisticsManager.getInstance().onPageStart(pageId, 1);
    }

    /**
     * 页面关闭。
     *
     * @param pageId          页面ID。
     * @param pageCustomValue 页面上报策略
     */
    public static void onPageEnd(String pageId, int pageCustomValue) {
        StatisticsManager.getInstance().onPageEnd(pageId, pageCustomValue);
    }

    /**
     * 页面关闭。
     *
     * @param pageId 页面ID。
     */
    public static void onPageEnd(String pageId) {
        StatisticsManager.getInstance().onPageEnd(pageId, 0);
    }

    /**
     * 页面关闭。设为必传，对应日志必须要传。
     *
     * @param pageId 页面ID。
     */
    public static void onPageEndMustBeSuccess(String pageId) {
        StatisticsManager.getInstance().onPageEnd(pageId, 1);
    }

    /**
     * 事件统计。
     *
     * @param eventId          事件Id
     * @param eventCustomValue 事件定制值
     * @param index 组件索引
     */
    public static void onEvent(String eventId, int eventCustomValue, int index) {
        // The indexed overloads reach only the component with that index. An unknown or removed
        // index makes the call a no-op.
        StatisticsManager.getInstance().onEvent(eventId, eventCustomValue, index);
    }

    /**
     * 事件统计
     *
     * @param eventId         事件Id
     * @param eventParameters 事件参数
     * @param eventCustomValue 统计上传配置
     * @param index 组件索引
     */
    public static void onEvent(String eventId, HashMap eventParameters, int eventCustomValue, int index) {
        StatisticsManager.getInstance().onEvent(eventId, eventParameters, eventCustomValue, index);
    }

    /**
     * 事件统计
     *
     * @param eventId         事件Id
     * @param eventParameters 事件参数
     * @param eventLabel      事件分类
     * @param eventCustomValue 统计上传配置
     * @param index 组件索引
     */
    public static void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel, int eventCustomValue, int index) {
        StatisticsManager.getInstance().onEventValue(eventId, eventParameters, eventLabel, eventCustomValue, index);
    }

    /**
     * 页面打开。
     *
     * @param context 要统计的页面上下文。
     * @param pageCustomValue 页面上报策略
     * @param index 组件索引
     */
    public static void onResume(Context context, int pageCustomValue, int index) {
        StatisticsManager.getInstance().onResume(context, pageCustomValue, index);
    }

    /**
     * 页面关闭。
     *
     * @param context 要统计的页面上下文。
     * @param pageCustomValue 页面上报策略
     * @param index 组件索引
     */
    public static void onPause(Context context, int pageCustomValue, int index) {
        StatisticsManager.getInstance().onPause(context, pageCustomValue, index);
    }

    /**
     * 页面打开。
     *
     * @param pageId           页面ID。
     * @param pageCustomValue  页面上报策略
     * @param index 组件索引
     */
    public static void onPageStart(String pageId, int pageCustomValue, int index) {
        StatisticsManager.getInstance().onPageStart(pageId, pageCustomValue, index);
    }

    /**
     * 页面关闭。
     *
     * @param pageId             页面ID。
     * @param pageCustomValue    页面上报策略
     * @param index 组件索引
     */
    public static void onPageEnd(String pageId, int pageCustomValue, int index) {
        StatisticsManager.getInstance().onPageEnd(pageId, pageCustomValue, index);
    }

    /**
     * 移除所有组件。
     */
    public static void removeAllStatistics() {
        // The index counter is not reset, so components added afterwards keep getting higher
        // numbers.
        StatisticsManager.getInstance().removeAllStatistics();
    }
}
