/*
 * Times play between startRecord and stopRecord on the elapsed-realtime clock. Each span is
 * reported as a STORY_PLAYING_DURATION event and added to a running total in default preferences.
 * moreThan5Minutes compares that lifetime total against five minutes. The start time is one static
 * field, so only one span is tracked at a time.
 */
package com.kwai.experience.game.preference;

import android.os.SystemClock;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.experience.combus.statistic.StatisticUtils;
import com.kwai.experience.game.consts.StatisticsKey;

import java.util.HashMap;
import java.util.Map;

public class GamePreference {
    private static final String PREF_GAME_TIME = "pref_game_time";
    private static final int FIVE_MINUTES_MS = 5 * 60 * 1000;

    private static long sStartTime;

    public static void startRecord() {
        sStartTime = SystemClock.elapsedRealtime();
    }

    public static void stopRecord() {
        long end = SystemClock.elapsedRealtime();
        // Reports nothing and adds nothing when no time has passed since the start.
        if (sStartTime >= end) {
            return;
        }
        long duration = end - sStartTime;

        Map<String, String> params = new HashMap<>();
        params.put(StatisticsKey.KEY_DURATION, String.valueOf(duration));
        StatisticUtils.onEvent(StatisticsKey.STORY_PLAYING_DURATION, params);

        long curTime = PreferenceUtils.getDefaultLong(GlobalData.app(), PREF_GAME_TIME, 0L);
        curTime += duration;
        PreferenceUtils.setDefaultLong(GlobalData.app(), PREF_GAME_TIME, curTime);
    }

    public static boolean moreThan5Minutes() {
        long value = PreferenceUtils.getDefaultLong(GlobalData.app(), PREF_GAME_TIME, 0L);
        return value >= FIVE_MINUTES_MS;
    }
}
