/*
 * Makes an Activity's status bar translucent and tinted, and switches its icons between dark and
 * light. A process-wide ROM type, computed lazily by checkRomType, decides which dark-icon routes
 * run. The platform SYSTEM_UI_FLAG_LIGHT_STATUS_BAR route is attempted on every call and only acts
 * on API 23+. One of two reflection routes is added when RomUtils reports the matching ROM.
 * Tinting first sets FLAG_TRANSLUCENT_STATUS, then lets SystemBarTintManager paint a colored view
 * behind the bar.
 */
package com.kwai.chat.components.appbiz.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kwai.chat.components.utils.RomUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarManager {
    /**
     * 非MIUI、Flyme且低于M版本
     */
    private static final int ROM_TYPE_NONE = 0;
    private static final int ROM_TYPE_M = 1;
    private static final int ROM_TYPE_MIUI = 2;
    private static final int ROM_TYPE_FLYME = 3;
    private static final int ROM_TYPE_UNKNOWN = -1;

    /**
     * Cached result of checkRomType; it stays UNKNOWN (-1) until the first call that needs it, and
     * only checkRomType assigns it, so detection runs once per process.
     */
    private static int sRomType = ROM_TYPE_UNKNOWN;

    /**
     * 是否可以修改状态栏颜色或者调成全屏沉浸式效果
     */
    public static boolean enableTranslucentStatus() {
        checkRomType();
        // True only for M, MIUI and FLYME (1 to 3); NONE (0) means neither a detected ROM nor API
        // 23+, so translucency is not offered.
        return sRomType > ROM_TYPE_NONE && sRomType <= ROM_TYPE_FLYME;
    }

    public static void setTranslucentStatusOnEnable(Activity activity) {
        if (enableTranslucentStatus()) {
            setTranslucentStatus(activity, true);
        }
    }

    /**
     * 如果是透明状态栏,view的内容不在状态栏下面;建议view使用;fitSystemWindow=true
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Toggles just the translucent-status bit and writes the params back, leaving every other
        // window flag as it was.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static void setStatusBarWithColor(Activity activity, int resColor) {
        setTranslucentStatus(activity, true);
        // The tint manager draws its color view in the area the translucent bar exposes, which is
        // why translucency is switched on first.
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        // resColor is a color resource id resolved through the Activity's resources, not a raw
        // ARGB value.
        tintManager.setTintColor(activity.getResources().getColor(resColor));
    }

    /**
     * 调制状态栏，并且在可以调成黑色字体时设置；其他情况下使用白色字体
     *
     * @param resColor    状态栏的颜色
     * @param isDarkColor 是否是黑色
     */
    public static void setStatusBarWithColorAndDarkMode(Activity activity, int resColor, boolean isDarkColor) {
        checkRomType();
        setTranslucentStatus(activity, true);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(activity.getResources().getColor(resColor));

        // The M route runs for every ROM type, and the ROM-specific route then runs as well, so a
        // matching ROM on API 23+ gets both mechanisms.
        setMStatusBarDarkMode(activity, isDarkColor);
        if (sRomType == ROM_TYPE_MIUI) {
            setMiuiStatusBarDarkMode(activity, isDarkColor);
        } else if (sRomType == ROM_TYPE_FLYME) {
            setFlymeStatusBarDarkMode(activity, isDarkColor);
        }
    }


    /**
     * 设置状态栏字体图标为深色
     *
     * @param isDarkMode 是否把状态栏字体及图标颜色设置为深色
     */
    public static void setStatusBarDarkMode(Activity activity, boolean isDarkMode) {
        checkRomType();
        setMStatusBarDarkMode(activity, isDarkMode);
        if (sRomType == ROM_TYPE_MIUI) {
            setMiuiStatusBarDarkMode(activity, isDarkMode);
        } else if (sRomType == ROM_TYPE_FLYME) {
            setFlymeStatusBarDarkMode(activity, isDarkMode);
        }
    }

    /**
     * 在Android M及以上版本设置状态栏图标为深色
     *
     * @param dark     状态栏图标为深色
     * @return  boolean 是否设置成功
     */
    public static boolean setMStatusBarDarkMode(Activity activity, boolean dark) {
        // Below API 23 the window is left untouched and false is returned, letting callers know
        // the platform route did nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the light-status-bar flag to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (dark) {
                // setSystemUiVisibility replaces the whole visibility mask, so other system UI
                // flags already set on the decor view are cleared in both branches.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            // Reads the ROM's dark-mode flag bit by reflection; on other ROMs the class, field or
            // method lookup throws, and the method returns false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is always passed as the second argument, with either the flag or 0 as the
            // first, to select dark or light icons.
            setExtraFlags.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean setFlymeStatusBarDarkMode(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Both fields are looked up on the platform LayoutParams class; setAccessible lets
                // reflection read and write them even if they are not public.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                // Sets or clears only that bit: flags 0b0100 with bit 0b0001 become 0b0101 for
                // dark and stay 0b0100 for light.
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed params must be reapplied to the window for the new flag value to
                // take effect.
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // 非Flyme系统时反射失败，返回false
            }
        }
        return result;
    }

    /**
     * Checks run in priority order, MIUI then FLYME then API level, so a matching ROM on API 23+
     * is classed by ROM, not as M.
     */
    private static void checkRomType() {
        if (sRomType == ROM_TYPE_UNKNOWN) {
            if (RomUtils.isMiui()) {
                sRomType = ROM_TYPE_MIUI;
            } else if (RomUtils.isFlyme()) {
                sRomType = ROM_TYPE_FLYME;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sRomType = ROM_TYPE_M;
                } else {
                    sRomType = ROM_TYPE_NONE;
                }
            }
        }
    }
}
