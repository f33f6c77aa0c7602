/*
 * Receiver contract for PacketDataDispatcher: processPacketData runs on the dispatcher thread, and
 * only for packets that isAcceptedPacketData accepted.
 */
package com.kwai.experience.combus.kwailink;

import com.kwai.chat.kwailink.data.PacketData;

public interface PacketDataHandler {
    boolean isAcceptedPacketData(PacketData packetData);
    void processPacketData(PacketData packetData);
}
