/*
 * Per-channel log switches that ignore the channel and return MyLog's global debug and error
 * switches.
 */
package com.kwai.chat.components.mylogger;

/**
 * 按通道（如 CommonViewLogLevelControl.NAME）查询日志开关，通道跟随MyLog的全局开关
 */
public final class LogLevelControlManager {
    private LogLevelControlManager() {
    }

    public static boolean enableDebugLog(String channel) {
        return MyLog.enableDebugLog();
    }

    public static boolean enableErrorLog(String channel) {
        return MyLog.enableErrorLog();
    }
}
