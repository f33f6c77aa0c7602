/*
 * Binder stub that receives link events and relays each one to the listeners in a copy-on-write
 * set. Every event method gets its targets from listeners(). When no listener has been added, the
 * events go instead to a snapshot of KwaiLinkClient's IPC fallback set. Arguments are passed on
 * unchanged.
 */
package com.kwai.chat.kwailink.client.internal;

import com.kwai.chat.kwailink.ILinkEventCallback;
import com.kwai.chat.kwailink.client.KwaiLinkClient;
import com.kwai.chat.kwailink.client.LinkEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The client's receiver of link events, handed to every listener (the process's IPC fallback
 * listeners when none was added).
 */
public class ClientLinkEventCallback extends ILinkEventCallback.Stub {
    /**
     * Copy-on-write set: a listener added twice is kept once, and each loop walks a snapshot, so a
     * listener added during a dispatch first hears the next event.
     */
    private final CopyOnWriteArraySet<LinkEventListener> mListeners = new CopyOnWriteArraySet<>();

    public ClientLinkEventCallback(LinkEventListener listener) {
        // A null listener is skipped, so the set stays empty and the fallback listeners are used.
        addListener(listener);
    }

    public void addListener(LinkEventListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    private Collection<LinkEventListener> listeners() {
        // The fallback set is copied into a list, so changes to it during the loop do not affect
        // the loop; the own set needs no copy because its iterator is already a snapshot.
        return mListeners.isEmpty() ? new ArrayList<>(KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) : mListeners;
    }

    @Override
    public void onLinkEventGetServiceToken() {
        for (LinkEventListener listener : listeners()) {
            listener.onLinkEventGetServiceToken();
        }
    }

    @Override
    public void onLinkEventInvalidPacket() {
        for (LinkEventListener listener : listeners()) {
            listener.onLinkEventInvalidPacket();
        }
    }

    @Override
    public void onLinkEventConnectStateChanged(int oldState, int newState) {
        for (LinkEventListener listener : listeners()) {
            listener.onLinkEventConnectStateChanged(oldState, newState);
        }
    }

    @Override
    public void onLinkEventInvalidServiceToken() {
        for (LinkEventListener listener : listeners()) {
            listener.onLinkEventInvalidServiceToken();
        }
    }

    @Override
    public void onLinkEventRelogin(int reasonCode, String reasonMsg) {
        for (LinkEventListener listener : listeners()) {
            listener.onLinkEventRelogin(reasonCode, reasonMsg);
        }
    }

    @Override
    public void onLinkEventIgnoreActionDueToLogoff() {
        for (LinkEventListener listener : listeners()) {
            listener.onLinkEventIgnoreActionDueToLogoff();
        }
    }
}
