/*
 * Runs small jobs off the caller's thread, one at a time and in the order given, through a lazily
 * made single-thread executor with a bounded queue. destroy shuts the executor down and clears the
 * singleton, so the next getLimitedShortTimeInstance makes a new one.
 */
package com.kwai.experience.combus;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Work queue for small jobs that must leave the caller's thread and run in order, such as the
 * progress callbacks of a file upload. The limited short-time queue runs one item at a time and
 * holds at most QUEUE_LIMIT waiting items; when full, the oldest waiting item is dropped.
 */
public class AppWorkQueueManager {
    private static final int QUEUE_LIMIT = 64;

    private static volatile AppWorkQueueManager sLimitedShortTimeInstance;

    private final ThreadPoolExecutor mExecutor;

    private AppWorkQueueManager(String name, int queueLimit) {
        // One thread means items never overlap. When 64 items wait and another arrives,
        // DiscardOldestPolicy removes the head of the queue and queues the new item; the running
        // item is never dropped.
        mExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(queueLimit), r -> new Thread(r, name),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static AppWorkQueueManager getLimitedShortTimeInstance() {
        if (sLimitedShortTimeInstance == null) {
            synchronized (AppWorkQueueManager.class) {
                if (sLimitedShortTimeInstance == null) {
                    sLimitedShortTimeInstance = new AppWorkQueueManager("limited-short-time-queue", QUEUE_LIMIT);
                }
            }
        }
        return sLimitedShortTimeInstance;
    }

    /**
     * Null items and items given after shutdown are dropped silently. If shutdown comes between
     * this check and execute, DiscardOldestPolicy also drops the item, since it does nothing on a
     * shut-down executor.
     */
    public void addActiveWorkItem(Runnable workItem) {
        if (workItem != null && !mExecutor.isShutdown()) {
            mExecutor.execute(workItem);
        }
    }

    /**
     * Stops the queues and drops their waiting items (at logoff); the next use starts new ones.
     */
    public static void destroy() {
        synchronized (AppWorkQueueManager.class) {
            if (sLimitedShortTimeInstance != null) {
                // shutdownNow interrupts the running item. A caller still holding the old instance
                // then has its items dropped by addActiveWorkItem.
                sLimitedShortTimeInstance.mExecutor.shutdownNow();
                sLimitedShortTimeInstance = null;
            }
        }
    }
}
