/*
 * Three volatile static switches read by KwaiLinkLog before each line, so a change made on any
 * thread applies to the next log call.
 */
package com.kwai.chat.kwailink.debug;

/**
 * Switches of the link client's own log lines.
 */
public class LinkMyLogLevelControl {
    /**
     * Debug lines start off; warn and error lines start on.
     */
    private static volatile boolean sEnableDebugLog;
    private static volatile boolean sEnableWarnLog = true;
    private static volatile boolean sEnableErrorLog = true;

    private LinkMyLogLevelControl() {
    }

    public static boolean enableDebugLog() {
        return sEnableDebugLog;
    }

    public static boolean enableWarnLog() {
        return sEnableWarnLog;
    }

    public static boolean enableErrorLog() {
        return sEnableErrorLog;
    }

    public static void setEnableDebugLog(boolean enable) {
        sEnableDebugLog = enable;
    }

    public static void setEnableWarnLog(boolean enable) {
        sEnableWarnLog = enable;
    }

    public static void setEnableErrorLog(boolean enable) {
        sEnableErrorLog = enable;
    }
}
