/*
 * Static logging front for the link: each call checks a switch in LinkMyLogLevelControl before
 * passing to MyLog; verbose lines are never filtered here.
 */
package com.kwai.chat.kwailink.debug;

import com.kwai.chat.components.mylogger.MyLog;

/**
 * Log lines of the link process.
 */
public class KwaiLinkLog {
    private KwaiLinkLog() {
    }

    public static void v(String tag, String msg) {
        MyLog.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        // i is written at MyLog's debug level and is gated by the debug switch, which starts off.
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LinkMyLogLevelControl.enableWarnLog()) {
            MyLog.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LinkMyLogLevelControl.enableErrorLog()) {
            MyLog.e(tag, msg);
        }
    }
}
