/*
 * Sends statistics events over IPC to the binder reached by binding MainProcesssIPCServerService.
 * When the remote binder is alive, events go out on the caller's thread; otherwise an urgent
 * background task binds first, waiting up to five seconds, and then sends. The proxy is one
 * volatile field shared by calling threads and the connection callback, and a dead binder counts
 * as unavailable, so the next event binds again.
 */
package com.kwai.experience.combus.statistic.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.AnyThread;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.IStatisticsIpcServer;
import com.kwai.experience.combus.ipc.MainProcesssIPCServerService;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 统计跨进程服务
 *
 */
public class StatisticsIpcClient {

    public static final String TAG = "StatisticsIpcClient";

    private static StatisticsIpcClient sInstance = new StatisticsIpcClient();

    public static StatisticsIpcClient getInstance() {
        return sInstance;
    }

    /**
     * Written by onServiceConnected and read by any thread, hence volatile.
     */
    private volatile IStatisticsIpcServer remoteService;

    private boolean isServiceAvailable() {
        if (remoteService != null && remoteService.asBinder() != null) {
            return remoteService.asBinder().isBinderAlive();
        }
        return false;
    }

    /**
     * 进行服务绑定
     */
    private boolean bindServerService() {
        if (isServiceAvailable()) {
            return true;
        }
        MainProcesssIPCServerService.startService();
        // The lock lets one thread bind at a time; a thread that waited re-checks first and
        // returns once an earlier bind has connected.
        synchronized (this) {
            if (isServiceAvailable()) {
                return true;
            }
            final CountDownLatch latch = new CountDownLatch(1);
            Intent intent = new Intent(GlobalData.app(), MainProcesssIPCServerService.class);
            intent.setAction(StatisticsIpcBinder.TAG);
            // Binds with BIND_NOT_FOREGROUND; the callback stores the proxy and releases the
            // latch, while a disconnect leaves the field as is, so liveness is judged only by
            // isServiceAvailable.
            GlobalData.app().bindService(intent, new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    remoteService = IStatisticsIpcServer.Stub.asInterface(service);
                    latch.countDown();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_NOT_FOREGROUND);
            try {
                // Blocks up to five seconds; the connection callback runs on the main thread, so
                // this wait is meant for worker threads such as the urgent task in onEvent. An
                // interrupt or timeout falls through to the availability check.
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "bindPlayStationServerService failed");
            }
            if (isServiceAvailable()) {
                return true;
            }
        }
        // Reached after a timeout, an interrupt or a connection whose binder is already dead.
        MyLog.w(TAG, "bindPlayStationServerService failed" + " timeout");
        return false;
    }

    public void bindService() {
        bindServerService();
    }

    @AnyThread
    public void onEvent(String key, HashMap<String, String> map) {
        if (isServiceAvailable()) {
            try {
                remoteService.onEventMap(key, map);
            } catch (RemoteException e) {
                MyLog.e(TAG, "error onEvent(String eventId, Map map) " + key, e);
            }
        } else {
            // Not bound yet: binding can block, so it moves to the urgent pool; if binding fails
            // the event is dropped with only a warning.
            AsyncTaskManager.exeUrgentTask(() -> {
                if (bindServerService()) {
                    try {
                        remoteService.onEventMap(key, map);
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "error onEvent(String eventId, Map map) async " + key, e);
                    }
                } else {
                    MyLog.w(TAG, "onEvent(String eventId, Map map) bind fail");
                }
            });
        }
    }

    @AnyThread
    public void onEvent(String key) {
        if (isServiceAvailable()) {
            try {
                remoteService.onEventKey(key);
            } catch (RemoteException e) {
                MyLog.e(TAG, "error onEvent(String eventId) " + key, e);
            }
        } else {
            // Same flow as the map overload, using onEventKey.
            AsyncTaskManager.exeUrgentTask(() -> {
                if (bindServerService()) {
                    try {
                        remoteService.onEventKey(key);
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "error onEvent(String eventId) async " + key, e);
                    }
                } else {
                    MyLog.w(TAG, "onEvent(String eventId) bind fail");
                }
            });
        }
    }
}
