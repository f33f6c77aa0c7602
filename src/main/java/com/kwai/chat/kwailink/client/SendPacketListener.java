/*
 * Callback interface with a success path that carries the reply and a failure path that carries a
 * code and a text.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

/**
 * Result of one sent packet: the whole response, or the failure.
 */
public interface SendPacketListener {
    void onResponse(PacketData packetData);

    void onFailed(int errorCode, String errorMsg);
}
