/*
 * Callback interface that takes a batch of pushed packets in one call.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.List;

/**
 * Receives the packets the server pushes.
 */
public interface PacketReceiveListener {
    void onReceive(List<PacketData> list);
}
