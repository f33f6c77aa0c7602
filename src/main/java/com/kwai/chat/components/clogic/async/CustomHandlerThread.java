/*
 * Wraps a started HandlerThread whose Handler passes each message, in order, to the subclass's
 * processMessage on that one thread. Every instance is tracked in a weak, synchronized set, so
 * destroyAll can stop them all. destroy clears the handler, after which obtainMessage returns null
 * and sendMessage returns false.
 */
package com.kwai.chat.components.clogic.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 带消息循环的工作线程，子类在processMessage中处理消息
 */
public abstract class CustomHandlerThread {
    /**
     * Weak keys let an instance that is no longer referenced drop out of the set.
     */
    private static final Set<CustomHandlerThread> sInstances =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<CustomHandlerThread, Boolean>()));

    private final HandlerThread mHandlerThread;
    private volatile Handler mHandler;

    protected CustomHandlerThread(String name, int priority) {
        mHandlerThread = new HandlerThread(name, priority);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
        sInstances.add(this);
    }

    protected abstract void processMessage(Message msg);

    /**
     * destroy之后返回null
     */
    public Message obtainMessage() {
        // The volatile field is read once, so a concurrent destroy cannot null it between the
        // check and the call.
        Handler handler = mHandler;
        return handler != null ? handler.obtainMessage() : null;
    }

    public boolean sendMessage(Message msg) {
        Handler handler = mHandler;
        return handler != null && msg != null && handler.sendMessage(msg);
    }

    public void destroy() {
        mHandler = null;
        mHandlerThread.quit();
        sInstances.remove(this);
    }

    public static void destroyAll() {
        List<CustomHandlerThread> all;
        // The copy is taken under the set's lock, because iterating a synchronized set requires
        // it; each destroy then removes itself from the set outside that lock.
        synchronized (sInstances) {
            all = new ArrayList<>(sInstances);
        }
        for (CustomHandlerThread thread : all) {
            thread.destroy();
        }
    }
}
