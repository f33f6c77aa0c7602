/*
 * Classifies the running process once, in the constructor, by finding the entry for its own pid
 * among ActivityManager's running processes. A name equal to the package name means the main
 * process; otherwise the suffix decides link, game player or webview. The instance methods read
 * that stored result. The static helpers classify any process name by the same suffixes without
 * querying the system.
 */
package com.kwai.experience.combus.base;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;

/**
 * 进程名为packageName的是主进程（入口）
 */
public class AppProcessType {
    public static final String PROCESS_NAME_LINK = ":link";
    public static final String PROCESS_NAME_GAME_PLAYER = ":gameplayer";
    public static final String PROCESS_NAME_WEBVIEW = ":webview";

    /**
     * Private codes; callers read them only through the is* methods.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_LINK = 2;
    private static final int TYPE_GAME_PLAYER = 3;
    private static final int TYPE_WEBVIEW = 4;

    private int mProcessType;
    private String mProcessName;

    public AppProcessType(Context context) {
        // Stays unknown, with a null name, when there is no ActivityManager or no running entry
        // has this pid.
        mProcessType = TYPE_UNKNOWN;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
            if (runningAppProcessInfo.pid == myPid) {
                mProcessName = runningAppProcessInfo.processName;
                // The exact match comes before the suffix checks: for package "a.b", process "a.b"
                // is main and "a.b:webview" is webview.
                if (context.getPackageName().equals(runningAppProcessInfo.processName)) {
                    mProcessType = TYPE_MAIN;
                    StringBuilder builder = new StringBuilder(25);
                    builder.append("Main process. pid=").append(myPid);
                    MyLog.w(builder.toString());
                    return;
                }
                if (runningAppProcessInfo.processName.endsWith(PROCESS_NAME_LINK)) {
                    mProcessType = TYPE_LINK;
                } else if (runningAppProcessInfo.processName.endsWith(PROCESS_NAME_GAME_PLAYER)) {
                    mProcessType = TYPE_GAME_PLAYER;
                } else if (runningAppProcessInfo.processName.endsWith(PROCESS_NAME_WEBVIEW)) {
                    mProcessType = TYPE_WEBVIEW;
                } else {
                    // Any other name, e.g. "a.b:push", is unknown, though its name is still
                    // recorded.
                    mProcessType = TYPE_UNKNOWN;
                }
                StringBuilder sb = new StringBuilder(55);
                sb.append("NonMain process. pName:");
                sb.append(runningAppProcessInfo.processName);
                sb.append(", pid=").append(myPid);
                MyLog.w(sb.toString());
                return;
            }
        }
    }

    public String getProcessName(){
        return mProcessName;
    }

    public boolean isUnknownProcess() {
        return mProcessType == TYPE_UNKNOWN;
    }

    public boolean isMainProcess() {
        return TYPE_MAIN == mProcessType;
    }

    public boolean isGamePlayerProcess() {
        return TYPE_GAME_PLAYER == mProcessType;
    }

    public boolean isWebViewProcess() {
        return TYPE_WEBVIEW == mProcessType;
    }

    /**
     * AppConfig's package name must be set first; while it is null this call throws
     * NullPointerException.
     */
    public static boolean isMainProcess(String processName){
        return AppConfig.getPackageName().equals(processName);
    }

    public boolean isLinkProcess() {
        return TYPE_LINK == mProcessType;
    }

    /**
     * Null or empty names return false instead of throwing.
     */
    public static boolean isGamePlayerProcess(String processName) {
        return !TextUtils.isEmpty(processName) && processName.endsWith(PROCESS_NAME_GAME_PLAYER);
    }

    public static boolean isWebViewProcess(String processName) {
        return !TextUtils.isEmpty(processName) && processName.endsWith(PROCESS_NAME_WEBVIEW);
    }
}
