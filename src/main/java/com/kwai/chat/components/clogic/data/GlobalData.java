/*
 * Holds process-wide state: the Application passed to initialize, a Handler bound to the main
 * looper, and a cached answer to whether this process is the app's main process. initialize should
 * run first, because app() and isMainProcess() read the stored Application and do not set it
 * themselves.
 */
package com.kwai.chat.components.clogic.data;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * 进程内的全局数据：Application、是否主进程、UI线程Handler
 */
public final class GlobalData {
    private static Application sApp;
    private static Handler sGlobalUIHandler;
    private static Boolean sIsMainProcess;

    private GlobalData() {
    }

    /**
     * 在Application.attachBaseContext中调用
     */
    public static void initialize(Context base, Application app) {
        sApp = app;
        sGlobalUIHandler = new Handler(Looper.getMainLooper());
    }

    public static Application app() {
        return sApp;
    }

    public static Application getApplication() {
        return sApp;
    }

    /**
     * Computed once and cached, so later calls cost nothing. If called before initialize, sApp is
     * null and false is cached until setMainProcess overrides it. A process named "pkg:remote" in
     * package "pkg" gives false.
     */
    public static boolean isMainProcess() {
        if (sIsMainProcess == null) {
            sIsMainProcess = sApp != null && sApp.getPackageName().equals(getCurrentProcessName(sApp));
        }
        return sIsMainProcess;
    }

    public static void setMainProcess(boolean mainProcess) {
        sIsMainProcess = mainProcess;
    }

    /**
     * Creates the main-looper Handler on first use if initialize has not already made one.
     */
    public static Handler getGlobalUIHandler() {
        if (sGlobalUIHandler == null) {
            sGlobalUIHandler = new Handler(Looper.getMainLooper());
        }
        return sGlobalUIHandler;
    }

    /**
     * Finds this pid among the running app processes. If the service or list is unavailable, or
     * the pid is not found, it returns the package name, which makes isMainProcess report true.
     */
    private static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
