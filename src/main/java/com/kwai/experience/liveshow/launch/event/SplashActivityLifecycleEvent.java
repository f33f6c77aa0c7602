/*
 * Holds one splash-screen lifecycle state as a byte, not created, started or destroyed, and
 * reports it through three equality checks. The state is set only by the constructor.
 */
package com.kwai.experience.liveshow.launch.event;

import android.support.annotation.Keep;

@Keep
public class SplashActivityLifecycleEvent {

    public final static byte NOT_CREATED = 0;
    public final static byte STARTED = 1;
    public final static byte DESTROYED = 2;

    /**
     * The NOT_CREATED default is always replaced by the constructor argument.
     */
    private byte lifecycle = NOT_CREATED;

    public SplashActivityLifecycleEvent(byte lifecycle) {
        this.lifecycle = lifecycle;
    }

    public byte getLifecycle() {
        return lifecycle;
    }

    public boolean isStarted() {
        return STARTED == lifecycle;
    }

    public boolean isDestroyed() {
        return DESTROYED == lifecycle;
    }

    public boolean isNotCreated() {
        return lifecycle == NOT_CREATED;
    }

}
