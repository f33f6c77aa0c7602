/*
 * Carries the next request period and a log policy; getLogPolicy returns LogPolicy.NORMAL whenever
 * no policy was set.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

@Keep
public class LogResponse {

    /**
     * Nullable in general, but the constructor boxes a primitive long, so instances built through
     * it always have a value here.
     */
    public @Nullable Long nextRequestPeriodInMs;

    private @Nullable LogPolicy logPolicy;

    public @NonNull
    LogPolicy getLogPolicy() {
        if (logPolicy == null) {
            return LogPolicy.NORMAL;
        }
        return logPolicy;
    }

    @VisibleForTesting
    public LogResponse(long nextRequestPeriodInMs, @Nullable LogPolicy logPolicy) {
        this.nextRequestPeriodInMs = nextRequestPeriodInMs;
        this.logPolicy = logPolicy;
    }

}
