/*
 * Binder stub for the result of one send: a fragmented reply goes to FragmentPacketAssembly along
 * with the listener, a plain reply goes straight to the listener, and a failure is passed through
 * unchanged.
 */
package com.kwai.chat.kwailink.client.internal;

import com.kwai.chat.kwailink.ISendPacketCallback;
import com.kwai.chat.kwailink.client.FragmentPacketAssembly;
import com.kwai.chat.kwailink.client.SendPacketListener;
import com.kwai.chat.kwailink.data.PacketData;

/**
 * The client's receiver of one send's result: a reply sent in fragments reaches the listener
 * once, joined.
 */
public class ClientSendPacketCallback extends ISendPacketCallback.Stub {
    private final SendPacketListener mListener;

    public ClientSendPacketCallback(SendPacketListener listener) {
        mListener = listener;
    }

    @Override
    public void onResponse(PacketData packetData) {
        if (FragmentPacketAssembly.needAssembly(packetData)) {
            // The listener is not called here; it travels to the assembler with the fragment.
            FragmentPacketAssembly.assemblyData(packetData, mListener);
        } else {
            mListener.onResponse(packetData);
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        mListener.onFailed(errorCode, errorMsg);
    }
}
