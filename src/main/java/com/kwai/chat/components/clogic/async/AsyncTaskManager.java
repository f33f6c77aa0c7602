/*
 * Runs work on three lazily created thread pools (short, long and urgent), each sized from the CPU
 * count, and runs delayed one-shot work on the main thread. Each pool is built once under the
 * class lock, with double-checked locking on a volatile field, and is then reused for the life of
 * the process. Pool threads are daemon threads named after their pool, take their priority when
 * they start, and may all exit after 60 seconds idle.
 */
package com.kwai.chat.components.clogic.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务管理：短耗时（本地IO）、长耗时（网络IO）、紧急任务三个线程池，以及延时任务
 */
public final class AsyncTaskManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Volatile, so a thread that sees a non-null pool also sees it fully built.
     */
    private static volatile ThreadPoolExecutor sShortTimeConsumingExecutor;
    private static volatile ThreadPoolExecutor sLongTimeConsumingExecutor;
    private static volatile ThreadPoolExecutor sUrgentExecutor;
    private static volatile Handler sScheduleHandler;

    private AsyncTaskManager() {
    }

    /**
     * 延时执行的任务单元
     */
    public static abstract class MyScheduledRunnable implements Runnable {
        public MyScheduledRunnable() {
        }

        public abstract void scheduledRun();

        @Override
        public final void run() {
            scheduledRun();
        }
    }

    public static void exeShortTimeConsumingTask(Runnable runnable) {
        getShortTimeConsumingThreadPoolExecutor().execute(runnable);
    }

    public static void exeLongTimeConsumingTask(Runnable runnable) {
        getLongTimeConsumingThreadPoolExecutor().execute(runnable);
    }

    public static void exeUrgentTask(Runnable runnable) {
        getUrgentThreadPoolExecutor().execute(runnable);
    }

    public static ThreadPoolExecutor getShortTimeConsumingThreadPoolExecutor() {
        if (sShortTimeConsumingExecutor == null) {
            synchronized (AsyncTaskManager.class) {
                if (sShortTimeConsumingExecutor == null) {
                    // Between 2 and 4 threads; for example, 8 CPUs give 4 and 1 CPU gives 2.
                    int size = Math.max(2, Math.min(CPU_COUNT, 4));
                    sShortTimeConsumingExecutor = newPool("short-task", size, Process.THREAD_PRIORITY_BACKGROUND);
                }
            }
        }
        return sShortTimeConsumingExecutor;
    }

    public static ThreadPoolExecutor getLongTimeConsumingThreadPoolExecutor() {
        if (sLongTimeConsumingExecutor == null) {
            synchronized (AsyncTaskManager.class) {
                if (sLongTimeConsumingExecutor == null) {
                    // Twice the CPU count plus one, for example 17 threads on 8 CPUs.
                    sLongTimeConsumingExecutor = newPool("long-task", CPU_COUNT * 2 + 1, Process.THREAD_PRIORITY_BACKGROUND);
                }
            }
        }
        return sLongTimeConsumingExecutor;
    }

    public static ThreadPoolExecutor getUrgentThreadPoolExecutor() {
        if (sUrgentExecutor == null) {
            synchronized (AsyncTaskManager.class) {
                if (sUrgentExecutor == null) {
                    // At least 2 threads, running at default rather than background priority.
                    sUrgentExecutor = newPool("urgent-task", Math.max(2, CPU_COUNT), Process.THREAD_PRIORITY_DEFAULT);
                }
            }
        }
        return sUrgentExecutor;
    }

    /**
     * 延时delayMillis后在主线程执行一次，同一个runnable未执行的调度会被替换
     */
    public static void schedule(MyScheduledRunnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        Handler handler = getScheduleHandler();
        // Removing first means a runnable that is already waiting gets rescheduled rather than run
        // twice.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeScheduleRunnable(MyScheduledRunnable runnable) {
        if (runnable != null) {
            getScheduleHandler().removeCallbacks(runnable);
        }
    }

    private static Handler getScheduleHandler() {
        if (sScheduleHandler == null) {
            synchronized (AsyncTaskManager.class) {
                if (sScheduleHandler == null) {
                    sScheduleHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sScheduleHandler;
    }

    private static ThreadPoolExecutor newPool(final String name, int size, final int priority) {
        // Core size equals max size and the queue is unbounded, so the pool never grows past size;
        // extra tasks wait in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(final Runnable r) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The priority is set inside the new thread itself, because
                        // Process.setThreadPriority applies to the calling thread.
                        Process.setThreadPriority(priority);
                        r.run();
                    }
                }, name + "-" + mCount.getAndIncrement());
                // Daemon threads do not keep the JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        });
        // Lets even core threads end after 60 seconds idle; new ones are created on demand.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
