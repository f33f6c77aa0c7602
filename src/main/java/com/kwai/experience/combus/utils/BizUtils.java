/*
 * Adds two helpers to AppBizUtils: a download directory under the app's sdcard directory, and a
 * way to kill the app's secondary processes.
 */
package com.kwai.experience.combus.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.kwai.chat.components.appbiz.utils.AppBizUtils;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.experience.combus.base.AppConfig;
import com.kwai.experience.combus.base.AppProcessType;

import java.io.File;
import java.util.List;

/**
 * Helpers of the app's business code; the toasts are AppBizUtils' own.
 */
public class BizUtils extends AppBizUtils {

    public static File getDownloadingSdcardDir() {
        // The app's sdcard directory is looked up by AppConfig's app name, and the result passes
        // through FileUtils.ensureDirsExist before it is returned.
        return FileUtils.ensureDirsExist(new File(getAppSdcardDir(AppConfig.getAppName()), "download"));
    }

    /**
     * Kills the app's other processes, except the link process (which keeps the restart service
     * and the long connection).
     */
    public static void killAllNonMainProcessExcludeLinkProcess() {
        ActivityManager am = (ActivityManager) GlobalData.app().getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null, in which case nothing is killed.
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos == null) {
            return;
        }
        String packageName = GlobalData.app().getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // A process is killed when its name starts with the package name, is not the package
            // name itself (the main process) and does not end with the link process suffix. For
            // package p, a process named p:x is killed, while p and p followed by that suffix
            // stay.
            if (info.processName.startsWith(packageName) && !info.processName.equals(packageName)
                    && !info.processName.endsWith(AppProcessType.PROCESS_NAME_LINK)) {
                Process.killProcess(info.pid);
            }
        }
    }
}
