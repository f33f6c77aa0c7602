/*
 * Shared static pools for StringBuilderObject and LogRecord instances: callers obtain an object
 * from here, use it, then return it with the matching recycle method.
 */
package com.kwai.chat.components.mylogger;

/**
 * 对象池工厂
 */

public class ObjectPools {
    //byte类型，最大127
    static final byte STRING_BUILDER_INIT_CAPACITY = 60;

    /**
     * Both pools are static, so every caller in the process shares the same two pools.
     */
    static StringBuilderObjectPool stringBuilderObjectPool = new StringBuilderObjectPool(4);

    static LogRecordObjectPool logRecordObjectPool = new LogRecordObjectPool(4);

    public static StringBuilderObject getStringBuilderObject(String tag) {
        // The capacity hint is 60 plus the tag length, so tag "Net" gives 63. A null tag counts as
        // 0.
        return stringBuilderObjectPool.obtain(STRING_BUILDER_INIT_CAPACITY + (tag == null ? 0 : tag.length()));
    }

    public static StringBuilderObject getStringBuilderObject(String tag, String msg) {
        // The message length is added as well, so tag "Net" with a 10-character message gives 73.
        return stringBuilderObjectPool.obtain(STRING_BUILDER_INIT_CAPACITY + (tag == null ? 0 : tag.length()) + (msg == null ? 0 : msg.length()));
    }

    public static void recycleStringBuilderObject(StringBuilderObject stringBuilderObject) {
        stringBuilderObjectPool.recycle(stringBuilderObject);
    }

    public static LogRecord getLogRecord() {
        return logRecordObjectPool.obtain();
    }

    public static void recycleLogRecord(LogRecord logRecord) {
        logRecordObjectPool.recycle(logRecord);
    }
}
