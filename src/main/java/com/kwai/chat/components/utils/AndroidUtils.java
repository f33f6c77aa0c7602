/*
 * Stateless helpers for app, screen and system facts. Each call reads the system again and caches
 * nothing. Most turn a failure into a neutral value (empty string, 0, null or false) rather than
 * throwing. Screen helpers look framework resources up by name and give 0 when the platform lacks
 * them. System properties are read through reflection.
 */
package com.kwai.chat.components.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用、屏幕与系统相关的工具方法
 */
public final class AndroidUtils {
    private static final String META_INF = "META-INF/";

    private AndroidUtils() {
    }

    public static String getCurrentVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be absent from the manifest, so null becomes "".
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 is the value for an unknown version code.
            return 0;
        }
    }

    /**
     * 在apk的META-INF中找第一个以prefix开头的文件，返回其文件名（如 channel_abc），没有则返回null
     */
    public static String getFileNameFromApkMetaInf(Context context, String prefix) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        if (sourceDir == null || prefix == null) {
            return null;
        }
        // Opens the installed apk as a zip and scans every entry in zip order, returning the first
        // match. For example, prefix "channel_" with entry "META-INF/channel_abc" gives
        // "channel_abc".
        try (ZipFile zipFile = new ZipFile(sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Deeper names also match: "META-INF/channel_x/y" gives "channel_x/y".
                if (name.startsWith(META_INF + prefix)) {
                    return name.substring(META_INF.length());
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public static int getStatusBarHeight(Context context) {
        // Size in pixels; 0 when the framework has no such dimension.
        return getAndroidDimensionPixelSize(context, "status_bar_height");
    }

    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            // getRealMetrics counts the system bars, so this is the full panel height. The
            // fallback uses the app's display metrics, which can be smaller.
            wm.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Framework flag for whether the device shows a soft navigation bar; a missing resource
        // counts as no bar.
        boolean hasNavBar = id > 0 && res.getBoolean(id);
        String mainKeys = getSystemProperty("qemu.hw.mainkeys");
        // The "qemu.hw.mainkeys" property overrides the resource: "1" means no bar, "0" forces a
        // bar, and any other value or null keeps the resource's answer.
        if ("1".equals(mainKeys)) {
            hasNavBar = false;
        } else if ("0".equals(mainKeys)) {
            hasNavBar = true;
        }
        return hasNavBar;
    }

    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimensionPixelSize(context, "navigation_bar_height");
    }

    public static boolean isNavigationBarShown(Activity activity) {
        // When the framework's navigation bar background view is present, its visibility and
        // height decide the answer.
        View navigationBar = activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
        if (navigationBar != null) {
            return navigationBar.getVisibility() == View.VISIBLE && navigationBar.getHeight() > 0;
        }
        // Otherwise the full display is compared with the app area. Any missing height or width
        // counts as a shown bar; for example, real height 2340 against shown height 2210 gives
        // true.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(shown);
        return real.heightPixels - shown.heightPixels > 0 || real.widthPixels - shown.widthPixels > 0;
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        if (packageName == null || context == null) {
            return false;
        }
        try {
            // Flags 0, since only whether the name resolves matters.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isUIThread() {
        // True only on the main thread; a thread without a looper gets null here, which gives
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * startService，吞掉任何异常（如 O 以上后台启动服务的 IllegalStateException）
     */
    public static boolean startServiceWithoutException(Context context, Intent intent) {
        try {
            // startService gives null when no matching service is found, so false covers both that
            // case and any thrown exception.
            return context.startService(intent) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    private static int getAndroidDimensionPixelSize(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // A name missing from the framework gives 0 instead of a lookup exception.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    static String getSystemProperty(String key) {
        try {
            // Any failure, such as a missing class or method or a failed invoke, gives null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // The target is a static method, so the receiver is null.
            return (String) get.invoke(null, key);
        } catch (Throwable t) {
            return null;
        }
    }
}
