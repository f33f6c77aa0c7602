/*
 * Gives RxJava schedulers: three wrap shared AsyncTaskManager pools via Schedulers.from, and one
 * is the Android main thread.
 */
package com.kwai.experience.combus.rx;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {

    public static Scheduler getIOScheduler() {
        return Schedulers.from(AsyncTaskManager.getShortTimeConsumingThreadPoolExecutor());
    }

    public static Scheduler getNetworkScheduler() {
        return Schedulers.from(AsyncTaskManager.getLongTimeConsumingThreadPoolExecutor());
    }

    public static Scheduler getMainThreadScheduler() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Despite the name, work lands on the shared urgent pool, not on a freshly created thread.
     */
    public static Scheduler getNewThreadScheduler() {
        return Schedulers.from(AsyncTaskManager.getUrgentThreadPoolExecutor());
    }

}
