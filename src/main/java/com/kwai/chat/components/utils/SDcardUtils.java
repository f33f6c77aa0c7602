/*
 * Reports the external storage state: unavailable means any state other than mounted, busy means
 * shared, and full means under 1 MB available.
 */
package com.kwai.chat.components.utils;

import android.os.Environment;
import android.os.StatFs;

public final class SDcardUtils {
    /** 可用空间低于1MB视为已满 */
    private static final long MIN_FREE_BYTES = 1024L * 1024L;

    private SDcardUtils() {
    }

    public static boolean isSDCardUnavailable() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardBusy() {
        return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardFull() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBytes() < MIN_FREE_BYTES;
        } catch (Exception e) {
            return false;
        }
    }
}
