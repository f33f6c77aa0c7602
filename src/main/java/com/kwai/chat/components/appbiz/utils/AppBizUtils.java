/*
 * App-level helpers built on GlobalData's Application and UI handler. They provide toasts callable
 * from any thread, SD-card and network checks that toast a reason on failure, and cache and files
 * directory lookup that prefers external storage. They also kill this app's processes and zip a
 * log directory. Each toast helper builds its Toast on the UI handler's thread, directly or
 * through a posted Runnable.
 */
package com.kwai.chat.components.appbiz.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.kwai.chat.components.appbiz.R;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.chat.components.utils.NetworkUtils;
import com.kwai.chat.components.utils.SDcardUtils;
import com.kwai.chat.components.utils.ZipUtils;

import java.io.File;
import java.util.List;

public class AppBizUtils {
    private static final String TAG = "AppBizUtils";

    public static void showToastShort(final CharSequence text) {
        // Null or empty text returns early, so no blank toast is shown.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // On the UI handler's looper the toast is shown at once; any other thread, including one
        // with no looper where myLooper is null, posts a Runnable instead.
        if (Looper.myLooper() == GlobalData.getGlobalUIHandler().getLooper()) {
            Toast toast = Toast.makeText(GlobalData.app(), text,
                    Toast.LENGTH_SHORT);
            toast.setText(text);
            toast.show();
        } else {
            GlobalData.getGlobalUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(GlobalData.app(), text,
                            Toast.LENGTH_SHORT);
                    toast.setText(text);
                    toast.show();
                }
            });
        }
    }

    /**
     * A resource id gets no emptiness check; it goes straight to makeText and setText, so it has
     * to name an existing string resource.
     */
    public static void showToastShort(final int strResid) {
        if (Looper.myLooper() == GlobalData.getGlobalUIHandler().getLooper()) {
            Toast toast = Toast.makeText(GlobalData.app(), strResid,
                    Toast.LENGTH_SHORT);
            toast.setText(strResid);
            toast.show();
        } else {
            GlobalData.getGlobalUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(GlobalData.app(), strResid,
                            Toast.LENGTH_SHORT);
                    toast.setText(strResid);
                    toast.show();
                }
            });
        }
    }

    /**
     * Same thread dispatch and empty-text guard as the short variant, with LENGTH_LONG.
     */
    public static void showToastLong(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == GlobalData.getGlobalUIHandler().getLooper()) {
            Toast toast = Toast.makeText(GlobalData.app(), text,
                    Toast.LENGTH_LONG);
            toast.setText(text);
            toast.show();
        } else {
            GlobalData.getGlobalUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(GlobalData.app(), text,
                            Toast.LENGTH_LONG);
                    toast.setText(text);
                    toast.show();
                }
            });
        }
    }

    /**
     * Same dispatch as the resource-id short variant, with LENGTH_LONG.
     */
    public static void showToastLong(final int strResid) {
        if (Looper.myLooper() == GlobalData.getGlobalUIHandler().getLooper()) {
            Toast toast = Toast.makeText(GlobalData.app(), strResid,
                    Toast.LENGTH_LONG);
            toast.setText(strResid);
            toast.show();
        } else {
            GlobalData.getGlobalUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(GlobalData.app(), strResid,
                            Toast.LENGTH_LONG);
                    toast.setText(strResid);
                    toast.show();
                }
            });
        }
    }

    /**
     * Checks unavailable, then busy, then full, and toasts only the first reason that applies;
     * true means none of the three applied.
     */
    public static boolean checkSDcardAvailableAndShowToast() {
        if (SDcardUtils.isSDCardUnavailable()) {
            showToastShort(R.string.sdcard_unmounted);
            return false;
        } else if (SDcardUtils.isSDCardBusy()) {
            showToastShort(R.string.sdcard_is_busy);
            return false;
        } else if (SDcardUtils.isSDCardFull()) {
            showToastShort(R.string.sdcard_is_full);
            return false;
        }
        return true;
    }

    /**
     * 检查当前是否有可用的网络，如果没有则提示一个toast
     */
    public static boolean checkHasNetworkAndShowToast() {
        boolean hasNetwork = NetworkUtils.hasNetwork(GlobalData.app());
        if (!hasNetwork) {
            // The message string is resolved on the calling thread before the toast is dispatched.
            showToastShort(GlobalData.app().getResources().getString(R.string.network_unavailable));
        }
        return hasNetwork;
    }

    public static File getAppCacheDir(boolean sdcardOnly) {
        // Prefers the app-specific external cache directory; only when that is null and sdcardOnly
        // is false does it fall back to internal cache, so sdcardOnly true can yield null.
        File result = GlobalData.app().getExternalCacheDir();
        if (result == null && !sdcardOnly) {
            result = GlobalData.app().getCacheDir();
        }
        return result;
    }

    public static String getAppCacheDirPath(boolean sdcardOnly) {
        // Precondition: getAppCacheDir must return non-null, meaning external storage is present
        // or sdcardOnly is false.
        return getAppCacheDir(sdcardOnly).getAbsolutePath();
    }

    public static File getAppFilesDir(boolean sdcardOnly) {
        // Same external-then-internal fallback for the files directory; a null type asks for the
        // root of the app's external files area.
        File result = GlobalData.app().getExternalFilesDir(null);
        if (result == null && !sdcardOnly) {
            result = GlobalData.app().getFilesDir();
        }
        return result;
    }

    public static String getAppFilesDirPath(boolean sdcardOnly) {
        // Same precondition as getAppCacheDirPath: the directory lookup must not return null.
        return getAppFilesDir(sdcardOnly).getAbsolutePath();
    }

    /**
     * 获取应用程序外部的公用文件夹
     */
    public static File getAppSdcardDir(String name) {
        // Builds a folder named name at the root of shared external storage, not the app-specific
        // area, and returns what FileUtils.ensureDirsExist returns for it.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), name);
        return FileUtils.ensureDirsExist(file);
    }

    public static void killAllProcessExcludeCurrentProcess() {
        ActivityManager am = (ActivityManager) GlobalData.app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
            // Matches processes whose name starts with this package name and skips the calling
            // pid, so the caller survives.
            if (appProcess.pid != Process.myPid() && appProcess.processName.startsWith(GlobalData.app().getPackageName())) {
                Process.killProcess(appProcess.pid);
            }
        }
    }

    public static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
    }

    public static void killAllProcess() {
        // Other processes are killed first because killing the current process ends execution
        // here, so that step has to come last.
        killAllProcessExcludeCurrentProcess();
        killCurrentProcess();
    }

    public static String zipLogs(File sourceLogSaveDir, File targetLogSaveDir) {
        if (targetLogSaveDir != null) {
            // The archive is always log.zip in the target directory; an existing one is deleted so
            // the zip starts fresh.
            File file = new File(targetLogSaveDir, "log" + ".zip");
            if (file.exists()) {
                file.delete();
            }
            if (ZipUtils.zip(sourceLogSaveDir, file)) {
                return file.getAbsolutePath();
            }
        }
        // An empty string means the target directory was null or zipping failed.
        return "";
    }
}
