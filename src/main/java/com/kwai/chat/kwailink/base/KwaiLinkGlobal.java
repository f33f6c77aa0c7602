/*
 * Static state of the link process, held in volatile fields so that a value set on one thread is
 * seen by the others: the context, which is null until the service sets it, and the heartbeat
 * interval in milliseconds.
 */
package com.kwai.chat.kwailink.base;

import android.content.Context;

/**
 * Process-wide state of the link process: its context (set by the link service when it is
 * created) and the heartbeat interval (the server may change it in the handshake).
 */
public class KwaiLinkGlobal {
    private static final int DEFAULT_HEART_BEAT_INTERVAL = 60 * 1000;

    private static volatile Context sContext;
    private static volatile int sHeartBeatInterval = DEFAULT_HEART_BEAT_INTERVAL;

    private KwaiLinkGlobal() {
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static int getHeartBeatInterval() {
        return sHeartBeatInterval;
    }

    public static void setHeartBeatInterval(int heartBeatInterval) {
        // Zero or negative values are ignored, so the last good interval stays in force (60000 ms
        // at start).
        if (heartBeatInterval > 0) {
            sHeartBeatInterval = heartBeatInterval;
        }
    }
}
