/*
 * Checks AsyncTaskManager's thread pools and its main-looper scheduling. One test runs a task on
 * each pool and counts any run on the main looper. The other moves Robolectric's main looper clock
 * to show that rescheduling or removing a runnable replaces its pending run.
 */
package com.kwai.chat.components.clogic.async;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskManagerTest {

    @Test
    public void poolsRunTasksOffTheUiThread() throws Exception {
        // One count per pool, so the await below returns only after all three pools have run the
        // task.
        final CountDownLatch latch = new CountDownLatch(3);
        final AtomicInteger onMain = new AtomicInteger();
        Runnable task = () -> {
            // Pool threads have no looper, so this is true only if a task ran on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onMain.incrementAndGet();
            }
            latch.countDown();
        };
        AsyncTaskManager.exeShortTimeConsumingTask(task);
        AsyncTaskManager.exeLongTimeConsumingTask(task);
        AsyncTaskManager.exeUrgentTask(task);
        // If a pool never runs its task the test fails after 30 s instead of hanging.
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        assertEquals(0, onMain.get());
        assertNotSame(AsyncTaskManager.getShortTimeConsumingThreadPoolExecutor(),
                AsyncTaskManager.getLongTimeConsumingThreadPoolExecutor());
    }

    @Test
    public void scheduleRunsOnceAfterDelayAndRescheduleOrRemoveReplacesThePendingRun() {
        final AtomicInteger runs = new AtomicInteger();
        AsyncTaskManager.MyScheduledRunnable runnable = new AsyncTaskManager.MyScheduledRunnable() {
            @Override
            public void scheduledRun() {
                runs.incrementAndGet();
            }
        };
        // Scheduled at t = 0 to run at 1500 ms on the main looper, which the idle calls below
        // advance.
        AsyncTaskManager.schedule(runnable, 1500);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // At t = 1000 this replaces the pending run, which moves to 2500.
        AsyncTaskManager.schedule(runnable, 1500);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // At t = 2000 the original 1500 ms run would already have happened, so 0 runs shows it was
        // dropped.
        assertEquals(0, runs.get());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // At t = 2600 the rescheduled run at 2500 has fired exactly once.
        assertEquals(1, runs.get());

        AsyncTaskManager.schedule(runnable, 100);
        AsyncTaskManager.removeScheduleRunnable(runnable);
        // Removed before its 100 ms delay passed, so after 200 ms the count is still 1.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, runs.get());
    }
}
