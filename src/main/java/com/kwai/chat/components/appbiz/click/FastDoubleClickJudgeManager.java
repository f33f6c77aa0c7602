/*
 * Judges fast repeated clicks against one process-wide timestamp. That timestamp is shared by
 * every caller, whichever view was clicked, and isFastDoubleClick() simply applies the 500 ms
 * default.
 */
package com.kwai.chat.components.appbiz.click;

import android.os.SystemClock;

public class FastDoubleClickJudgeManager {

    /**
     * 默认时间阈值
     */
    private static final int FAST_DOUBLE_CLICK_INTERVAL = 500;

    private static long sLastClickTime;

    /**
     * 默认阈值为500
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(FAST_DOUBLE_CLICK_INTERVAL);
    }

    /**
     * 判断两次点击的间隔是否小于最自定义间隔
     * 此方法存在弊端，如果两次点击不是对于同一个View，那么间隔小于threshold时， 依旧返回true
     * 最好使用 AvoidFastDoubleClickViewOnClickListener
     *
     * @param threshold 时间间隔阈值,毫秒为单位
     * @return true为连续双击，false为非连续双击
     */
    public static boolean isFastDoubleClick(long threshold) {
        long nowTime = SystemClock.elapsedRealtime();
        // The timestamp moves only on a non-fast click. With threshold 500, a call at 1000 returns
        // false and is stored, a call at 1300 returns true, and a call at 1600 returns false
        // because it is 600 past 1000.
        if (Math.abs(nowTime - sLastClickTime) < threshold) {
            return true;
        }
        sLastClickTime = nowTime;
        return false;
    }
}
