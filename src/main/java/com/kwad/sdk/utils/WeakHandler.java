/*
 * Delivers main-thread messages to a callback that is held only weakly; once the callback has been
 * collected, its messages are dropped without error.
 */
package com.kwad.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its callback weakly, so a pending message does not keep a
 * finished page alive.
 */
public class WeakHandler extends Handler {
    private final WeakReference<HandlerCallback> callback;

    public WeakHandler(HandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // The reference is read once, so the null check and the call see the same object.
        HandlerCallback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }
}
