/*
 * Stand-in for Tencent Mars xlog (com.tencent.mars.xlog.Xlog), whose real version writes through a native
 * library that does not load on the JVM. This one appends plain text lines to
 * <logDir>/<namePrefix>_yyyyMMdd.log. Only the members that XLoggerImpl calls.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E", "F"};

    private static int sLevel;
    private static String sLogDir;
    private static String sNamePrefix;
    private static boolean sConsoleLogOpen;

    /**
     * Ignored here, while the library deletes log files older than this many seconds.
     */
    public static void setMaxAliveTime(long seconds) {
    }

    /**
     * Ignored here, while the library starts a new log file once one reaches this size.
     */
    public static void setMaxFileSize(long size) {
    }

    public static void setConsoleLogOpen(boolean open) {
        sConsoleLogOpen = open;
    }

    /**
     * Keeps only level, logDir and namePrefix, while the library also uses mode, cacheDir,
     * cacheDays and pubkey, for example encrypting the log with pubkey.
     */
    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                                 String namePrefix, int cacheDays, String pubkey) {
        sLevel = level;
        sLogDir = logDir;
        sNamePrefix = namePrefix;
        if (logDir != null) {
            new File(logDir).mkdirs();
        }
    }

    public void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(0, tag, pid, tid, log);
    }

    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(1, tag, pid, tid, log);
    }

    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(2, tag, pid, tid, log);
    }

    public void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(3, tag, pid, tid, log);
    }

    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(4, tag, pid, tid, log);
    }

    public void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(5, tag, pid, tid, log);
    }

    public void appenderClose() {
    }

    public void appenderFlush(boolean isSync) {
    }

    public int getLogLevel() {
        return sLevel;
    }

    private static synchronized void write(int level, String tag, int pid, long tid, String log) {
        if (level < sLevel) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + LEVEL_NAMES[level] + "/" + tag + " [" + pid + "," + tid + "] " + log + "\n";
        if (sConsoleLogOpen) {
            System.out.print(line);
        }
        if (sLogDir == null) {
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(new File(sLogDir, sNamePrefix + "_" + day + ".log"), true)) {
            writer.write(line);
        } catch (IOException ignored) {
        }
    }
}
