/*
 * Mutable holder for one log call's arguments, reused so each log line need not allocate a new
 * object.
 */
package com.kwai.chat.components.mylogger;

/**
 * 一条日志（ILogger.log的参数）
 */
public class LogRecord {
    public int priority;
    public String tag;
    public String msg;
    public Throwable tr;
    public long time;
    public long threadId;
    public String threadName;

    /**
     * Drops references to the old message, tag and throwable before reuse.
     */
    void clear() {
        priority = 0;
        tag = null;
        msg = null;
        tr = null;
        time = 0L;
        threadId = 0L;
        threadName = null;
    }
}
