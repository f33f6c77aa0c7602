/*
 * A FutureTask whose subclasses start the send in doSendWork; getResult blocks on get until the
 * future completes or the timeout passes.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A send whose result is set from its listener and waited for by the caller.
 */
public abstract class PacketDataSendTask extends FutureTask<PacketData> {

    public PacketDataSendTask() {
        // The callable returns null, so the result cannot come from running the task; if run()
        // were called, the future would complete with null.
        super(() -> null);
    }

    public abstract void doSendWork();

    public void start() {
        // Runs doSendWork on the calling thread; start never runs the FutureTask itself.
        doSendWork();
    }

    public PacketData getResult(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return get(timeout, unit);
    }
}
