/*
 * Sets up and maintains the app's file logging. initAsync must run first: it builds a logger that
 * writes into the sdcard log directory and hands it to MyLog. Assertions and debug logs are on
 * only in a debug release channel. flush and closeLog push buffered entries to disk and do nothing
 * before initAsync has run. cleanAllNonRetentionLogs flushes, then prunes dated files from both
 * the sdcard log directory and the internal files log directory.
 */
package com.kwai.experience.combus.debug;

import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;
import com.kwai.chat.components.appbiz.utils.AppBizUtils;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyAssert;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.mylogger.xlog.XLoggerImpl;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.experience.combus.base.AppConfig;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppLog {
    private static XLoggerImpl sLog;

    /**
     * 获取存放日志的sdcard文件路径
     */
    public static File getLogSdcardDir() {
        // Creates the directory on each call if it is missing, so callers can write into it
        // directly.
        File logDir = new File(AppBizUtils.getAppSdcardDir(AppConfig.getAppName()), "log");
        FileUtils.ensureDirsExist(logDir);
        return logDir;
    }

    /**
     * 获取存放日志的缓存文件路径
     */
    public static File getLogCacheDir() {
        File logDir = new File(GlobalData.app().getFilesDir(), "log");
        FileUtils.ensureDirsExist(logDir);
        return logDir;
    }

    public static void initAsync(String asyncThreadName) {
        File dir = getLogSdcardDir();
        sLog = new XLoggerImpl(AppConfig.getAppName(), 0, 0,
                dir.getAbsolutePath(), null, V2ReleaseChannelManager.isDebug());
        MyLog.init(sLog, asyncThreadName, GlobalData.app());

        MyAssert.setEnableAssert(V2ReleaseChannelManager.isDebug());
        // Warnings and errors are always logged; assertions and debug output follow the release
        // channel.
        MyLog.setEnableDebugLog(V2ReleaseChannelManager.isDebug());
        MyLog.setEnableWarnLog(true);
        MyLog.setEnableErrorLog(true);
    }

    public static void flush() {
        if (sLog != null) {
            sLog.flush(true);
        }
    }

    public static void closeLog() {
        if (sLog != null) {
            sLog.flush(true);
            sLog.close();
        }
    }

    /**
     * Deletes the log files, in both log directories, of every day that is not retained. A log
     * file is named after its day (yyyyMMdd, as in "Liveshow_20240131.xlog"); a file whose name
     * holds no day is kept.
     *
     * @param retainedLogDays the days (yyyyMMdd) whose logs are kept
     */
    public static void cleanAllNonRetentionLogs(int[] retainedLogDays) {
        // Days are compared as strings, so a retained day matches a file only if it has exactly
        // eight digits; null or empty input keeps no dated file.
        Set<String> keptDays = new HashSet<>();
        if (retainedLogDays != null) {
            for (int day : retainedLogDays) {
                keptDays.add(String.valueOf(day));
            }
        }
        // Flushing first writes buffered entries out before any file is deleted.
        flush();
        for (File dir : new File[]{getLogSdcardDir(), getLogCacheDir()}) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory can't be read, and that directory is then
            // skipped.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                Matcher matcher = LOG_DAY_PATTERN.matcher(file.getName());
                // Only a regular file with an unretained day is deleted, and a warning is logged
                // only if that delete fails; subdirectories are never touched.
                if (file.isFile() && matcher.find() && !keptDays.contains(matcher.group(1)) && !file.delete()) {
                    MyLog.w("cannot delete log " + file);
                }
            }
        }
    }

    /**
     * Matches the first run of exactly eight digits that is not bordered by another digit. In
     * "a_123456789.log" the nine-digit run fails the lookarounds, so that file is kept.
     */
    private static final Pattern LOG_DAY_PATTERN = Pattern.compile("(?<!\\d)(\\d{8})(?!\\d)");
}
