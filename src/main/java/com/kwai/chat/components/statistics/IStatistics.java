/*
 * Contract for one statistics sink. StatisticsManager also implements it and relays each call,
 * with the custom value unchanged, either to every registered sink or to the one chosen by index.
 */
package com.kwai.chat.components.statistics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public interface IStatistics {

    public void onEvent(String eventId, int eventCustomValue);

    public void onEvent(String eventId, HashMap eventParameters, int eventCustomValue);

    public void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel, int eventCustomValue);

    public void onResume(Context context, int eventCustomValue);

    public void onPause(Context context, int eventCustomValue);

    public void onPageStart(String pageId, int eventCustomValue);

    public void onPageEnd(String pageId, int eventCustomValue);
}
