/*
 * Bounded LIFO pool of LogRecord objects: obtain reuses the most recently recycled one or
 * allocates, recycle clears and keeps it while under the limit.
 */
package com.kwai.chat.components.mylogger;

import java.util.ArrayDeque;

class LogRecordObjectPool {
    private final int mMaxPooled;
    private final ArrayDeque<LogRecord> mPool = new ArrayDeque<>();

    LogRecordObjectPool(int maxPooled) {
        mMaxPooled = maxPooled;
    }

    /**
     * poll returns null when empty, so a new record is created; callers always get a non-null
     * record.
     */
    synchronized LogRecord obtain() {
        LogRecord record = mPool.poll();
        return record != null ? record : new LogRecord();
    }

    /**
     * Records beyond the limit, or with a limit of 0, are simply not kept. Synchronized so obtain
     * and recycle from different threads do not corrupt the deque.
     */
    synchronized void recycle(LogRecord record) {
        if (record != null && mPool.size() < mMaxPooled) {
            record.clear();
            mPool.push(record);
        }
    }
}
