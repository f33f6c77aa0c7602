/*
 * Wraps a Runnable so that any Exception it throws is handed to the logger instead of reaching the
 * executing thread; Errors are not caught and still propagate.
 */
package com.kuaishou.android.vader.concurrent;

import com.kuaishou.android.vader.Logger;

public class LogExceptionRunnable implements Runnable {

    private final Logger logger;
    private final Runnable runnable;

    public LogExceptionRunnable(Logger logger, Runnable runnable) {
        this.logger = logger;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            this.runnable.run();
        } catch (Exception e) {
            this.logger.exception(e);
        }
    }
}
