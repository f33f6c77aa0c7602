/*
 * Binder stub for pushed packets: onReceive hands the batch to FragmentPacketAssembly together
 * with mDispatcher, and whatever comes back unjoined goes straight to mDispatcher. mDispatcher
 * calls each added listener with the same list, or a copy of the IPC fallback set when none was
 * added.
 */
package com.kwai.chat.kwailink.client.internal;

import com.kwai.chat.kwailink.IPacketReceiveCallback;
import com.kwai.chat.kwailink.client.FragmentPacketAssembly;
import com.kwai.chat.kwailink.client.KwaiLinkClient;
import com.kwai.chat.kwailink.client.PacketReceiveListener;
import com.kwai.chat.kwailink.data.PacketData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The client's receiver of pushed packets: fragments are joined first, then every listener gets
 * the packets (the process's IPC fallback listeners when none was added).
 */
public class ClientPacketCallback extends IPacketReceiveCallback.Stub {
    private final CopyOnWriteArraySet<PacketReceiveListener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * The assembler also gets this dispatcher, so joined packets reach the same listeners as plain
     * ones and follow the same fallback rule.
     */
    private final PacketReceiveListener mDispatcher = new PacketReceiveListener() {
        @Override
        public void onReceive(List<PacketData> list) {
            Collection<PacketReceiveListener> listeners = mListeners.isEmpty()
                    ? new ArrayList<>(KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet()) : mListeners;
            for (PacketReceiveListener listener : listeners) {
                listener.onReceive(list);
            }
        }
    };

    public ClientPacketCallback(PacketReceiveListener listener) {
        addListener(listener);
    }

    /**
     * Null is ignored; the set keeps one entry per listener.
     */
    public void addListener(PacketReceiveListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onReceive(List<PacketData> list) {
        List<PacketData> rest = FragmentPacketAssembly.filterAssemblyData(list, mDispatcher);
        // A null or empty rest calls no listener, so no one ever receives an empty list.
        if (rest != null && !rest.isEmpty()) {
            mDispatcher.onReceive(rest);
        }
    }
}
