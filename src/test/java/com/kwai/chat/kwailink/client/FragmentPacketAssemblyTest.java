/*
 * Tests FragmentPacketAssembly, which collects fragments sharing a seq number and hands the
 * listener one joined packet once every index from 0 up to the last fragment has arrived. The data
 * is joined in index order whatever order the fragments came in. A completed group is dropped, so
 * the same seq can start a new one.
 */
package com.kwai.chat.kwailink.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.chat.kwailink.data.PacketData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FragmentPacketAssemblyTest {

    /**
     * Builds one fragment of a Push.Data packet: seq groups fragments, index orders them, and last
     * marks the final index.
     */
    private static PacketData fragment(long seq, int index, boolean last, byte... data) {
        PacketData packet = new PacketData();
        packet.setSeqNo(seq);
        packet.setCommand("Push.Data");
        packet.setFragment(true);
        packet.setFragmentSeq(index);
        packet.setLastFragment(last);
        packet.setData(data);
        return packet;
    }

    /**
     * Collects each joined packet; failures are ignored, as none occur here.
     */
    private static class Replies implements SendPacketListener {
        final List<PacketData> responses = new ArrayList<>();

        @Override
        public void onResponse(PacketData packetData) {
            responses.add(packetData);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
        }
    }

    @Test
    public void fragmentsJoinInOrderOnceTheRunIsComplete() {
        Replies replies = new Replies();
        // The last fragment arrives first and index 0 next, but nothing is delivered while index 1
        // is missing.
        FragmentPacketAssembly.assemblyData(fragment(71, 2, true, (byte) 6), replies);
        FragmentPacketAssembly.assemblyData(fragment(71, 0, false, (byte) 1, (byte) 2), replies);
        assertTrue(replies.responses.isEmpty());
        FragmentPacketAssembly.assemblyData(fragment(71, 1, false, (byte) 3, (byte) 4, (byte) 5), replies);
        assertEquals(1, replies.responses.size());
        // Data joins by index: {1, 2} from 0, {3, 4, 5} from 1 and {6} from 2.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, replies.responses.get(0).getData());

        // a finished group is forgotten: the same seq starts a new one
        FragmentPacketAssembly.assemblyData(fragment(71, 0, true, (byte) 9), replies);
        assertEquals(2, replies.responses.size());
        assertArrayEquals(new byte[]{9}, replies.responses.get(1).getData());
    }
}
