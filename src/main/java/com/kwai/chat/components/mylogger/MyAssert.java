/*
 * Checks a condition: on failure it always logs an error through MyLog and throws AssertionError
 * only when the global switch is on.
 */
package com.kwai.chat.components.mylogger;

/**
 * 断言：条件不成立时记错误日志，开启时抛出AssertionError
 */
public final class MyAssert {
    /**
     * Volatile so a change made on one thread is seen by assertions on others; off by default.
     */
    private static volatile boolean sEnableAssert = false;

    private MyAssert() {
    }

    public static void setEnableAssert(boolean enable) {
        sEnableAssert = enable;
    }

    public static void forceAssert(boolean condition, String msg) {
        if (!condition) {
            // Subject to MyLog's error switch, so with error logging off a failure leaves no log
            // line.
            MyLog.e(msg);
            if (sEnableAssert) {
                throw new AssertionError(msg);
            }
        }
    }
}
