/*
 * Caches the screen size in pixels, with width as the shorter side and height as the longer, so
 * the values match portrait whatever the current rotation. init stores the Application and
 * measures. The getters measure again lazily while their value is still 0, falling back to
 * GlobalData.app() when init was not called.
 */
package com.kwai.chat.components.appbiz;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.kwai.chat.components.clogic.data.GlobalData;

/**
 * 竖屏下的屏幕宽高（像素）
 */
public final class ScreenCompat {
    private static Application sApp;
    private static int sScreenWidth;
    private static int sScreenHeight;

    private ScreenCompat() {
    }

    /**
     * @param designWidthDp 设计稿宽度（dp）
     */
    public static void init(Application app, int designWidthDp) {
        sApp = app;
        measure();
    }

    public static int getScreenWidth() {
        if (sScreenWidth <= 0) {
            measure();
        }
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        if (sScreenHeight <= 0) {
            measure();
        }
        return sScreenHeight;
    }

    private static void measure() {
        // With no context at all the sizes stay 0, and each getter call tries again.
        Context context = sApp != null ? sApp : GlobalData.app();
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Real metrics include the areas taken by system bars.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        // For example, 2400x1080 in landscape still gives width 1080 and height 2400.
        sScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        sScreenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
