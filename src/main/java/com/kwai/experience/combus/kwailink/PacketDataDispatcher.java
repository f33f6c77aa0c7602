/*
 * Routes received packets to registered handlers on one singleton handler thread, which runs at
 * urgent-audio priority. Add, remove and dispatch requests from any thread become messages that
 * are handled in arrival order, so a handler added before a batch is posted sees that batch. Each
 * packet is offered to every registered handler in registration order, and every handler that
 * accepts it processes it. cleanup clears the handlers and destroys the thread.
 */
package com.kwai.experience.combus.kwailink;

import android.os.Message;
import android.os.Process;

import com.kwai.chat.components.clogic.async.CustomHandlerThread;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.data.PacketData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every handler-list change and every dispatch runs on this thread through messages. Only
 * cleanup() clears the list from another thread, so the list is copy-on-write.
 */
public class PacketDataDispatcher extends CustomHandlerThread {
    private static final String TAG = "PacketDataDispatcher";

    private final static int MESSAGE_ADD_PACKET_DATA_HANDLER = 0;
    private final static int MESSAGE_REMOVE_PACKET_DATA_HANDLER = 1;
    private final static int MESSAGE_PROCESS_PACKET_DATA = 2;

    private static PacketDataDispatcher sInstance = new PacketDataDispatcher();

    /**
     * Iteration over a copy-on-write list walks a snapshot, so a clear from another thread cannot
     * break a dispatch in progress.
     */
    private CopyOnWriteArrayList<PacketDataHandler> mPacketDataHandlerList = new CopyOnWriteArrayList<PacketDataHandler>();

    private PacketDataDispatcher() {
        super(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
    }

    public static PacketDataDispatcher getInstance() {
        return sInstance;
    }

    public void processReceivedPacketData(final List<PacketData> dataList) {
        if (dataList != null) {
            if (MyLog.enableDebugLog()) {
                MyLog.d(TAG, "processReceivedPacketData dataList.size=" + dataList.size());
            }
            Message message = obtainMessage();
            // If no message is obtained, the batch is dropped without a log entry.
            if (message != null) {
                message.what = MESSAGE_PROCESS_PACKET_DATA;
                // The caller's list is stored by reference, so changes the caller makes before the
                // message is handled are seen by the dispatcher.
                message.obj = dataList;
                sendMessage(message);
            }
        } else {
            if (MyLog.enableWarnLog()) {
                MyLog.w(TAG, "processReceivedPacketData dataList is null");
            }
        }
    }

    public void addPacketDataHandler(PacketDataHandler handler) {
        // Null handlers are ignored, so a null never enters the list.
        if (handler != null) {
            Message message = obtainMessage();
            if (message != null) {
                message.what = MESSAGE_ADD_PACKET_DATA_HANDLER;
                message.obj = handler;
                sendMessage(message);
            }
        }
    }

    public void removePacketDataHandler(PacketDataHandler handler) {
        if (handler != null) {
            Message message = obtainMessage();
            if (message != null) {
                message.what = MESSAGE_REMOVE_PACKET_DATA_HANDLER;
                message.obj = handler;
                sendMessage(message);
            }
        }
    }

    private void notifyAllPacketDataHandler(PacketData packetData) {
        for (PacketDataHandler handler : mPacketDataHandlerList) {
            if (handler.isAcceptedPacketData(packetData)) {
                // Handlers run on the dispatcher thread, so a slow handler delays every later
                // packet and message.
                handler.processPacketData(packetData);
            }
        }
    }

    @Override
    protected void processMessage(Message message) {
        switch (message.what) {
            case MESSAGE_ADD_PACKET_DATA_HANDLER:
                // The contains check and the add both run on this thread, so adding the same
                // handler twice still leaves one entry.
                if (!mPacketDataHandlerList.contains(message.obj)) {
                    mPacketDataHandlerList.add((PacketDataHandler) message.obj);
                }
                break;

            case MESSAGE_REMOVE_PACKET_DATA_HANDLER:
                // Removing a handler that is not registered leaves the list unchanged.
                mPacketDataHandlerList.remove(message.obj);
                break;

            case MESSAGE_PROCESS_PACKET_DATA:
                List<PacketData> dataList = (List<PacketData>) message.obj;
                // The list is never null here, because processReceivedPacketData only posts
                // non-null lists.
                for (PacketData packetData : dataList) {
                    if (MyLog.enableDebugLog()) {
                        MyLog.d(TAG, "processMessage data.getCommand() : " + packetData.getCommand());
                    }
                    notifyAllPacketDataHandler(packetData);
                }
                break;

        }
    }

    public void cleanup() {
        mPacketDataHandlerList.clear();
        destroy();
    }
}
