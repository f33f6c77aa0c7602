/*
 * Sends log calls to Mars Xlog. The constructors only store settings. open() loads the native
 * libraries, applies optional global limits, opens the file appender under a name prefix taken
 * from the process name, and only then creates the Xlog instance. Until open() has run, log, flush
 * and close do nothing and getLogLevel returns -1. log() joins the message with any stack trace
 * and dispatches on priority to the matching level call. Priorities it does not recognise are
 * dropped.
 */
package com.kwai.chat.components.mylogger.xlog;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.chat.components.mylogger.ILogger;
import com.tencent.mars.xlog.Xlog;

/**
 * 基于Mars Xlog的ILogger实现.
 */
public class XLoggerImpl implements ILogger {
    /**
     * Stays null until open(). Every other method checks it first.
     */
    private Xlog mLog;
    /** 每条Log前加一个前缀的TAG .*/
    private String appName;
    private int mLevel;
    private int mMode;
    private String mCacheDir;
    private String mLogDir;
    private String mNamePrefix;
    private int mCacheDays;
    private String mPubkey;
    /**
     * Only a true value changes anything: open() can switch console output on but never off.
     */
    private boolean mEnableConsoleLog = false;
    private long mMaxAliveTime;
    private long mMaxFileSize;

    public XLoggerImpl(String appName,
                       int level,
                       int mode,
                       String cacheDir,
                       String logDir,
                       String namePrefix,
                       int cacheDays,
                       String pubkey,
                       long maxAliveTime,
                       long maxFileSize,
                       boolean console) {
        this.appName = appName;
        this.mLevel = level;
        this.mMode = mode;
        this.mCacheDir = cacheDir;
        this.mLogDir = logDir;
        this.mNamePrefix = namePrefix;
        this.mCacheDays = cacheDays;
        this.mPubkey = pubkey;
        this.mMaxAliveTime = maxAliveTime;
        this.mMaxFileSize = maxFileSize;
        this.mEnableConsoleLog = console;
    }

    public XLoggerImpl(String appName,
                       int level,
                       int mode,
                       String logDir,
                       String namePrefix,
                       boolean console) {
        // Fills in defaults: empty cache dir, 0 cache days, null pubkey, 259200 for max alive time
        // and 0 for max file size. With a size of 0, open() skips setMaxFileSize.
        this(appName, level, mode, "", logDir, namePrefix, 0, null, 259200L, 0L, console);
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable tr, long time, long threadId, String threadName) {
        if (mLog != null) {
            // A null message becomes "", so the text never starts with "null".
            String log = msg == null ? "" : msg;
            if (tr != null) {
                // The stack trace is joined to the message by two spaces.
                log += "  " + Log.getStackTraceString(tr);
            }
            // The current process id and the caller's threadId go to Xlog. The file, function and
            // line fields are passed blank or zero.
            int pid = android.os.Process.myPid();
            // 优先级为位标志: 1=V, 2=D, 4=I, 8=W, 16=E, 32=F
            if (priority == 4) {
                mLog.logI(getFinalTag(tag), "", "", 0, pid, threadId, 0L, log);
            } else if (priority == 8) {
                mLog.logW(getFinalTag(tag), "", "", 0, pid, threadId, 0L, log);
            } else if (priority == 16) {
                mLog.logE(getFinalTag(tag), "", "", 0, pid, threadId, 0L, log);
            } else if (priority == 32) {
                mLog.logF(getFinalTag(tag), "", "", 0, pid, threadId, 0L, log);
            } else {
                // Only 1 and 2 are left to handle here. Any other value, such as 3 or 64, writes
                // nothing.
                switch (priority) {
                    case 1:
                        mLog.logV(getFinalTag(tag), "", "", 0, pid, threadId, 0L, log);
                        break;
                    case 2:
                        mLog.logD(getFinalTag(tag), "", "", 0, pid, threadId, 0L, log);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void close() {
        if (mLog != null) {
            mLog.appenderClose();
        }
    }

    @Override
    public void flush(boolean sync) {
        if (mLog != null) {
            mLog.appenderFlush(sync);
        }
    }

    @Override
    public int getLogLevel() {
        // -1 means open() has not run yet.
        return mLog != null ? mLog.getLogLevel() : -1;
    }

    @Override
    public void open(HandlerThread thread, String processName, Context context) {
        // Both native libraries are loaded in this order before any Xlog call below.
        System.loadLibrary("c++_shared");
        System.loadLibrary("marsxlog");

        // Zero or a negative value leaves the library's own setting unchanged.
        if (mMaxAliveTime > 0L) {
            Xlog.setMaxAliveTime(mMaxAliveTime);
        }

        if (mMaxFileSize > 0L) {
            Xlog.setMaxFileSize(mMaxFileSize);
        }

        if (mEnableConsoleLog) {
            Xlog.setConsoleLogOpen(mEnableConsoleLog);
        }
        Xlog.appenderOpen(mLevel, mMode, mCacheDir, mLogDir, getLogNamePrefix(processName, context), mCacheDays, mPubkey);
        // The instance is created only after appenderOpen, so log() cannot reach Xlog before the
        // appender is open.
        mLog = new Xlog();
    }

    /**
     * For process "com.app:push" with prefix "chat" the result is "push_chat". A null prefix gives
     * just "push", and an empty prefix gives "push_".
     */
    String getLogNamePrefix(String processName, Context context) {
        if (mNamePrefix == null) {
            return getPrefixFromCurrentProcessName(processName, context);
        }
        return getPrefixFromCurrentProcessName(processName, context) + "_" + mNamePrefix;
    }

    /**
     * 将前缀添加到tag中，用以特征显示不同的logger
     */
    String getFinalTag(String tag) {
        // For appName "IM" and tag "Net" the result is "IM Net". A null or empty appName returns
        // the tag unchanged.
        return TextUtils.isEmpty(appName) ? tag : (appName + " " + tag);
    }

    /**
     * The main process, whose name equals the package name, maps to "main". Other processes map to
     * the text after the last colon. A name with no colon gives "". An empty name returns ""
     * before context is touched.
     */
    static String getPrefixFromCurrentProcessName(String processName, Context context) {
        if (TextUtils.isEmpty(processName)) {
            return "";
        }
        if (processName.equals(context.getPackageName())) {
            return "main";
        } else {
            int start = processName.lastIndexOf(":");
            if (start >= 0) {
                return processName.substring(start + 1);
            }
            return "";
        }
    }
}
