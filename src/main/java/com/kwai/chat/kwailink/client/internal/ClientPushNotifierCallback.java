/*
 * Binder stub for server notices: each method passes its arguments to every listener from
 * listeners(), which is the added set or, when that is empty, a list copied from KwaiLinkClient's
 * IPC fallback set.
 */
package com.kwai.chat.kwailink.client.internal;

import com.kwai.chat.kwailink.IPushNotifierCallback;
import com.kwai.chat.kwailink.client.KwaiLinkClient;
import com.kwai.chat.kwailink.client.PushNotifierListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The client's receiver of the server's notices, handed to every listener (the process's IPC
 * fallback listeners when none was added).
 */
public class ClientPushNotifierCallback extends IPushNotifierCallback.Stub {
    private final CopyOnWriteArraySet<PushNotifierListener> mListeners = new CopyOnWriteArraySet<>();

    public ClientPushNotifierCallback(PushNotifierListener listener) {
        addListener(listener);
    }

    /**
     * Null is ignored, and adding the same listener twice keeps one entry because the set drops
     * duplicates.
     */
    public void addListener(PushNotifierListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    private Collection<PushNotifierListener> listeners() {
        // Copying the fallback set gives the loop a fixed list; the own set needs no copy because
        // its iterator is a snapshot.
        return mListeners.isEmpty() ? new ArrayList<>(KwaiLinkClient.getIPCFallbackPushNotifierListenerSet()) : mListeners;
    }

    @Override
    public void onUploadLog(String data) {
        for (PushNotifierListener listener : listeners()) {
            listener.onUploadLog(data);
        }
    }

    @Override
    public void onOtherPushNotifierData(String clientPushServiceName, String data) {
        for (PushNotifierListener listener : listeners()) {
            listener.onOtherPushNotifierData(clientPushServiceName, data);
        }
    }
}
