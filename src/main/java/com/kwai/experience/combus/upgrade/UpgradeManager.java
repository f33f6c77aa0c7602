/*
 * Removes leftover upgrade state through a lazily made single instance. clearUpgradeInfo empties
 * the "upgrade_info" preferences and deletes the files in the cache subdirectory "upgrade".
 */
package com.kwai.experience.combus.upgrade;

import android.content.Context;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;

import java.io.File;

/**
 * Upgrade information: what is known about a newer version is kept in the preference file
 * "upgrade_info", and a downloaded package under the cache directory "upgrade". After a new
 * version is installed both are stale.
 */
public class UpgradeManager {
    private static final String TAG = "UpgradeManager";
    private static final String PREF_FILE_NAME = "upgrade_info";
    private static final String DOWNLOAD_DIR_NAME = "upgrade";

    private static volatile UpgradeManager sInstance;

    public static UpgradeManager getInstance() {
        if (sInstance == null) {
            synchronized (UpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeManager();
                }
            }
        }
        return sInstance;
    }

    private UpgradeManager() {
    }

    /**
     * 清除上次残留的升级信息: the stored upgrade information and any downloaded package.
     */
    public void clearUpgradeInfo() {
        Context context = GlobalData.app();
        // commit writes synchronously, so the preferences are empty on disk when this returns.
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        // listFiles gives null when the directory is missing or cannot be read, which leaves
        // nothing to delete.
        File[] files = new File(context.getCacheDir(), DOWNLOAD_DIR_NAME).listFiles();
        if (files != null) {
            for (File file : files) {
                // A non-empty subdirectory cannot be deleted and is only logged; the "upgrade"
                // directory itself is kept.
                if (!file.delete()) {
                    MyLog.w(TAG, "cannot delete " + file);
                }
            }
        }
    }
}
