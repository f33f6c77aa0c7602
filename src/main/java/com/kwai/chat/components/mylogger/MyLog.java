/*
 * Static logging front end. Each level is gated by a switch; enabled lines go to logcat on the
 * calling thread and, once init has succeeded, are copied into pooled records and posted to a
 * HandlerThread where the ILogger writes them. It also offers simple timing: psv records a start
 * under a new id and pev logs the elapsed time as debug.
 */
package com.kwai.chat.components.mylogger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;

/**
 * 日志入口：总是输出到logcat，init之后同时交给ILogger（如xlog文件日志）在日志线程上写
 */
public final class MyLog {
    private static final String DEFAULT_TAG = "MyLog";

    /**
     * Bit values matching ILogger's priority flags.
     */
    private static final int PRIORITY_V = 1;
    private static final int PRIORITY_D = 2;
    private static final int PRIORITY_W = 8;
    private static final int PRIORITY_E = 16;

    /**
     * Debug and verbose are off by default; warnings and errors are on.
     */
    private static volatile boolean sEnableDebugLog = false;
    private static volatile boolean sEnableWarnLog = true;
    private static volatile boolean sEnableErrorLog = true;

    private static volatile ILogger sLogger;
    private static volatile Handler sLogHandler;

    /**
     * Both arrays and the id counter are guarded by locking on sPerfStartTimes.
     */
    private static final SparseArray<Long> sPerfStartTimes = new SparseArray<>();
    private static final SparseArray<String> sPerfNames = new SparseArray<>();
    private static int sPerfId = 0;

    private MyLog() {
    }

    /**
     * 启动日志线程并打开logger；打开失败（如native库无法加载）时只输出到logcat
     */
    public static void init(ILogger logger, String processName, Context context) {
        // A null logger leaves logging on logcat only, with no thread started.
        if (logger == null) {
            return;
        }
        HandlerThread thread = new HandlerThread("MyLog-" + processName);
        thread.start();
        try {
            logger.open(thread, processName, context);
        } catch (Throwable t) {
            Log.w(DEFAULT_TAG, "logger open failed, logcat only", t);
            thread.quit();
            return;
        }
        // The handler and logger are published only after open succeeds, so write never posts to a
        // logger that failed to open.
        sLogHandler = new Handler(thread.getLooper());
        sLogger = logger;
    }

    public static boolean enableDebugLog() {
        return sEnableDebugLog;
    }

    public static boolean enableWarnLog() {
        return sEnableWarnLog;
    }

    static boolean enableErrorLog() {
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

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (sEnableDebugLog) {
            Log.v(tag, nonNull(msg));
            write(PRIORITY_V, tag, msg, null);
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnableDebugLog) {
            Log.d(tag, nonNull(msg));
            write(PRIORITY_D, tag, msg, null);
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (sEnableWarnLog) {
            Log.w(tag, nonNull(msg));
            write(PRIORITY_W, tag, msg, null);
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg, null);
    }

    /**
     * A throwable without a message logs "null" as the logcat text.
     */
    public static void e(Throwable tr) {
        e(DEFAULT_TAG, tr != null ? tr.getMessage() : null, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        e(tag, tr != null ? tr.getMessage() : null, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sEnableErrorLog) {
            Log.e(tag, nonNull(msg), tr);
            write(PRIORITY_E, tag, msg, tr);
        }
    }

    /**
     * 性能统计开始，返回id，交给pev结束
     */
    public static int psv(String name) {
        // Ids start at 1 and increase by one per call.
        synchronized (sPerfStartTimes) {
            int id = ++sPerfId;
            sPerfStartTimes.put(id, System.currentTimeMillis());
            sPerfNames.put(id, name);
            return id;
        }
    }

    /**
     * 性能统计结束，以debug级别输出 "name cost N ms"
     */
    public static void pev(int id) {
        Long start;
        String name;
        // Entries are removed even when debug logging is off, so unmatched starts do not pile up;
        // an unknown id logs nothing. A start at 1000 ms ended at 1250 ms logs "name cost 250 ms".
        synchronized (sPerfStartTimes) {
            start = sPerfStartTimes.get(id);
            name = sPerfNames.get(id);
            sPerfStartTimes.remove(id);
            sPerfNames.remove(id);
        }
        if (start != null && sEnableDebugLog) {
            StringBuilderObject sbo = ObjectPools.getStringBuilderObject(name);
            sbo.getStringBuilder().append(name).append(" cost ")
                    .append(System.currentTimeMillis() - start).append(" ms");
            d(sbo.toString());
            ObjectPools.recycleStringBuilderObject(sbo);
        }
    }

    /**
     * Does nothing until init succeeds. Time and thread are captured here on the caller's thread,
     * because the record is written later on the log thread.
     */
    private static void write(int priority, String tag, String msg, Throwable tr) {
        final ILogger logger = sLogger;
        Handler handler = sLogHandler;
        if (logger == null || handler == null) {
            return;
        }
        final LogRecord record = ObjectPools.getLogRecord();
        record.priority = priority;
        record.tag = tag;
        record.msg = msg;
        record.tr = tr;
        record.time = System.currentTimeMillis();
        record.threadId = Thread.currentThread().getId();
        record.threadName = Thread.currentThread().getName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.log(record.priority, record.tag, record.msg, record.tr, record.time,
                            record.threadId, record.threadName);
                } catch (Throwable t) {
                    Log.w(DEFAULT_TAG, "logger failed", t);
                } finally {
                    // Recycled even when the logger throws, so every record obtained is returned.
                    ObjectPools.recycleLogRecord(record);
                }
            }
        });
    }

    /**
     * Only logcat output is substituted; the ILogger still receives the original, possibly null,
     * message.
     */
    private static String nonNull(String msg) {
        return msg == null ? "null" : msg;
    }
}
