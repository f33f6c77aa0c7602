/*
 * Pluggable log sink: MyLog opens it with a started HandlerThread, then hands each record to log
 * on that thread.
 */
package com.kwai.chat.components.mylogger;

import android.content.Context;
import android.os.HandlerThread;

/**
 * 日志输出的实现（如文件日志），由MyLog在日志线程上调用
 */
public interface ILogger {
    /**
     * @param priority 位标志: 1=V, 2=D, 4=I, 8=W, 16=E, 32=F
     */
    void log(int priority, String tag, String msg, Throwable tr, long time, long threadId, String threadName);

    void close();

    void flush(boolean sync);

    int getLogLevel();

    /**
     * If this throws, MyLog quits the thread it passed and keeps logging to logcat only.
     */
    void open(HandlerThread thread, String processName, Context context);
}
