/*
 * Guesses the ROM family. One check tests whether a system property is non-empty; the other checks
 * the build display string and then probes Build by reflection for a public method.
 */
package com.kwai.chat.components.utils;

import android.os.Build;
import android.text.TextUtils;

public final class RomUtils {
    private RomUtils() {
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(AndroidUtils.getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        if (Build.DISPLAY != null && Build.DISPLAY.contains("Flyme")) {
            return true;
        }
        try {
            Build.class.getMethod("hasSmartBar");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
