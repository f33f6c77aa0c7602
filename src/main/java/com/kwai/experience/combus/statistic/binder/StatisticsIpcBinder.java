/*
 * Server side of the statistics IPC: calls arriving through the generated IStatisticsIpcServer
 * stub are logged when debug logging is on and then passed to Statistics in the process hosting
 * this object. A single lazily created instance is shared.
 */
package com.kwai.experience.combus.statistic.binder;

import android.os.IBinder;
import android.os.RemoteException;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.statistics.Statistics;
import com.kwai.experience.combus.IStatisticsIpcServer;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计跨进程服务的实现
 *
 */
public class StatisticsIpcBinder extends IStatisticsIpcServer.Stub implements
        IBinder.DeathRecipient {

    public static final String TAG = "StatisticsIpcBinder";

    private static volatile StatisticsIpcBinder sInstance;

    /**
     * Double-checked locking; the volatile field lets readers see a fully built instance without
     * taking the lock.
     */
    public static final StatisticsIpcBinder getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsIpcBinder.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsIpcBinder();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onEventKey(String key) throws RemoteException {
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "onEventKey ipc:" + key);
        }
        Statistics.onEvent(key);
    }

    @Override
    public void onEventMap(String key, Map map) throws RemoteException {
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "onEventKey ipc:" + key);
        }
        // Cast to the HashMap<String, String> that Statistics.onEvent takes; the cast throws if
        // the map arrives as another Map type.
        Statistics.onEvent(key, (HashMap<String, String>) map);
    }

    @Override
    public void binderDied() {
        MyLog.e(TAG, "I'm died.!!!!!");
    }

}
