/*
 * Device identity helpers that return plain values instead of failing.
 */
package com.kwai.chat.components.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * 无权限或新系统上取不到时返回""
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone state permission and throws SecurityException without
            // it. Catching Throwable turns that, like a null id, into "".
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (Throwable t) {
            return "";
        }
    }

    public static boolean isXiaoMiDevice() {
        // Compares the build manufacturer without regard to case, so "XIAOMI" also matches.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
