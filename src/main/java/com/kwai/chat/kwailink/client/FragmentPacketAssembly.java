/*
 * Reassembles fragmented packets. Fragments are grouped by sequence number in a static cache
 * shared by every caller. Each group keeps its pieces in a list sorted by fragment sequence. Once
 * a group holds every piece up to the one flagged last, the bytes are joined into one packet and
 * handed to a listener. filterAssemblyData takes the fragments out of an incoming batch and routes
 * them through the receive-side overload, while the public overload serves send responses. Both
 * overloads take the class lock before touching the cache.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 负责分包组装的工具类
 *
 */
public class FragmentPacketAssembly {
    /**
     * key = PacketData.seqNo
     */
    private static final HashMap<Long, AssemblyData> ASSEMBLY_CACHE = new HashMap<>(4);

    /**
     * Null-safe: a null packet and a whole, non-fragment packet both return false.
     */
    public static boolean needAssembly(PacketData packetData) {
        return packetData != null && packetData.isFragment();
    }

    /**
     * 移除需要组装的数据
     *
     * @param data 需要过滤的列表，本方法会修改data
     * @param callback 后续组装完成后的回调
     */
    public static List<PacketData> filterAssemblyData(List<PacketData> data, PacketReceiveListener callback) {
        if (null != data) {
            Iterator<PacketData> it = data.iterator();
            while (it.hasNext()) {
                PacketData item = it.next();
                if (needAssembly(item)) {
                    // Removing through the iterator avoids a ConcurrentModificationException. From
                    // here on the fragment belongs to the cache, so its assembled packet reaches
                    // the caller only through the callback, never in the returned list.
                    it.remove();
                    assemblyData(item, callback);
                }
            }
        }
        // Returns the same list instance, now holding only whole packets; a null list comes back
        // as null.
        return data;
    }

    /**
     * 添加分包数据，并且尝试组装
     */
    public static synchronized void assemblyData(PacketData packetData, final SendPacketListener callback) {
        if (needAssembly(packetData)) {
            AssemblyData assemblyData = ASSEMBLY_CACHE.get(packetData.getSeqNo());
            if (assemblyData == null) {
                assemblyData = new AssemblyData();
                ASSEMBLY_CACHE.put(packetData.getSeqNo(), assemblyData);
            }
            assemblyData.add(packetData);
            if (assemblyData.isComplete()) {
                // The entry is dropped before the callback runs, so a later fragment that reuses
                // this seqNo starts a fresh group. With a null callback the assembled packet is
                // discarded.
                ASSEMBLY_CACHE.remove(packetData.getSeqNo());
                if (callback!= null) {
                    callback.onResponse(assemblyData.getCompletePacketData());
                }
            }
        }
    }

    /**
     * Same flow as the public overload, but the single assembled packet is wrapped in a
     * one-element list to fit the receive listener's batch signature.
     */
    private static synchronized void assemblyData(PacketData packetData, final PacketReceiveListener callback) {
        if (needAssembly(packetData)) {
            AssemblyData assemblyData = ASSEMBLY_CACHE.get(packetData.getSeqNo());
            if (assemblyData == null) {
                assemblyData = new AssemblyData();
                ASSEMBLY_CACHE.put(packetData.getSeqNo(), assemblyData);
            }
            assemblyData.add(packetData);
            if (assemblyData.isComplete()) {
                ASSEMBLY_CACHE.remove(packetData.getSeqNo());
                if (callback!= null) {
                    List<PacketData> list = new ArrayList<>();
                    list.add(assemblyData.getCompletePacketData());
                    callback.onReceive(list);
                }
            }
        }
    }

    static class Node {
        PacketData data;
        Node next;

        public Node() {
        }

        public Node(PacketData data) {
            this.data = data;
        }
    }

    /**
     * Holds one packet's fragments after a header node that carries no data, sorted ascending by
     * fragment seq with no duplicates. totalLength is the sum of their byte lengths.
     */
    static class AssemblyData {
        private Node header;
        private int totalLength;

        public AssemblyData() {
            header = new Node();
            totalLength = 0;
        }

        synchronized void add(PacketData packetData) {
            // A fragment without a payload is never stored, so it can never complete a group.
            if (null == packetData || null == packetData.getData()) {
                return;
            }
            // 按分片序号升序插入链表
            Node prev = header;
            Node curr = header.next;
            // A repeated fragment seq (a resent fragment) is dropped, so only one copy is kept
            // and counted.
            while (curr != null && curr.data.getFragmentSeq() < packetData.getFragmentSeq()) {
                prev = curr;
                curr = curr.next;
            }
            if (curr != null && curr.data.getFragmentSeq() == packetData.getFragmentSeq()) {
                return;
            }
            // Splices the node in before the first larger seq, so the list stays sorted even when
            // fragments arrive out of order.
            Node node = new Node(packetData);
            prev.next = node;
            node.next = curr;
            totalLength += packetData.getData().length;
        }

        boolean isComplete() {
            synchronized (this) {
                Node curr = header.next;
                if (curr != null) {
                    int index = 0;
                    do {
                        // Only the first node flagged last is checked, and its position must equal
                        // its seq. Seqs 0,1,2 with 2 last give index 2 and true. Seqs 0,2 with 2
                        // last put 2 at index 1 and give false.
                        if (curr.data.isLastFragment()) {
                            return (curr.data.getFragmentSeq() == index);
                        }
                        index++;
                        curr = curr.next;
                    } while (curr != null);
                }
                return false;
            }
        }

        PacketData getCompletePacketData() {
            synchronized (this) {
                if (!isComplete()) {
                    return null;
                }
                // Example: fragments of 3 and 5 bytes give an 8-byte buffer, copied at offsets 0
                // and 3.
                byte[] buffer = new byte[totalLength];
                int offset = 0;
                Node curr = header.next;
                // The first fragment's PacketData becomes the result: its other fields carry over,
                // and its data is replaced by the joined bytes.
                PacketData data = curr.data;
                do {
                    System.arraycopy(curr.data.getData(), 0, buffer, offset, curr.data.getData().length);
                    offset += curr.data.getData().length;
                    curr = curr.next;
                } while (curr != null);
                data.setData(buffer);

                return data;
            }
        }
    }
}
