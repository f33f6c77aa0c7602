/*
 * Runs in the main process and hands restart data to AppRestartService, which runs in another
 * process, so that process can relaunch the app after this one has ended. setAppRestartData first
 * binds to that service, waiting up to two seconds, and then calls it over Binder. If no proxy is
 * held or the call throws, it sends the data as a broadcast limited to this package, which
 * AppRestartServerBinder's receiver also handles. The proxy is kept in a volatile field and reused
 * while its binder is alive, so later calls skip rebinding.
 */
package com.kwai.experience.combus.logoff;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyAssert;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.IAppRestartServer;
import com.kwai.experience.combus.consts.CommonConst;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 在主进程中调该类，把重启数据交给非主进程的AppRestartService，由其在主进程结束后重启app
 */
public class AppRestartClient {

    /**
     * Lazily created singleton. It is volatile so that the double-checked lock in getInstance
     * publishes a fully built instance.
     */
    private static volatile AppRestartClient sInstance;

    /**
     * Written from the connection callback and read on the caller's thread, hence volatile.
     * Nothing here clears it, so a dead proxy stays until a new connection replaces it.
     */
    private volatile IAppRestartServer remoteAppRestartService;

    private static final String TAG = "AppRestartClient";

    public static final AppRestartClient getInstance() {
        if (sInstance == null) {
            synchronized (AppRestartClient.class) {
                if (sInstance == null) {
                    sInstance = new AppRestartClient();
                }
            }
        }
        return sInstance;
    }

    private AppRestartClient() {
        // The first getInstance call must come from the main process; anywhere else the forced
        // assertion trips.
        MyAssert.forceAssert(GlobalData.isMainProcess(), "WTF! AppRestartClient only run in main process!");
    }

    /**
     * A proxy left over from a process that has died fails the isBinderAlive test, so a rebind
     * follows.
     */
    private boolean isAppRestartServiceAvailable() {
        return remoteAppRestartService != null && remoteAppRestartService.asBinder() != null
                && remoteAppRestartService.asBinder().isBinderAlive();
    }

    /**
     * 绑定AppRestartService，阻塞调用，最长阻塞2秒
     */
    private boolean bindAppRestartService() {
        if (isAppRestartServiceAvailable()) {
            return true;
        }
        // Starting the service before binding keeps it running as a started service, not only
        // while it is bound.
        AppRestartService.startService();
        // Serializes bind attempts from several threads, so each latch belongs to a single
        // attempt.
        synchronized (this) {
            final CountDownLatch latch = new CountDownLatch(1);
            Intent intent = new Intent(GlobalData.app(), AppRestartService.class);
            GlobalData.app().bindService(intent,
                    new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            remoteAppRestartService = IAppRestartServer.Stub.asInterface(service);
                            latch.countDown();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                        }
                    },
                    Context.BIND_NOT_FOREGROUND);
            try {
                // The boolean from await is not checked; the availability test below decides the
                // result whether the wait ended by signal or by timeout.
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "bindAppRestartService failed");
            }
            if (isAppRestartServiceAvailable()) {
                MyLog.w(TAG, "bindAppRestartService succeed");
                return true;
            } else {
                MyLog.w(TAG, "bindAppRestartService failed timeout");
                return false;
            }
        }
    }

    /**
     * Best effort with no result: the binding outcome is not checked here. Any non-null proxy is
     * tried first, and a RemoteException from it leads to the broadcast.
     */
    public void setAppRestartData(String restartData) {
        bindAppRestartService();
        boolean success = false;
        try {
            if (remoteAppRestartService != null) {
                remoteAppRestartService.setAppRestartData(restartData);
                success = true;
            }
        } catch (RemoteException e) {
        }
        if (!success) {
            setAppRestartDataByBroadcast(restartData);
        }
    }

    private void setAppRestartDataByBroadcast(String restartData) {
        MyLog.w(TAG, "setAppRestartDataByBroadcast");
        Intent intent = new Intent(AppRestartServerBinder.ACTION_SET_APP_RESTART_DATA);
        // Limiting the intent to this package keeps the broadcast among this app's own receivers.
        intent.setPackage(GlobalData.app().getPackageName());
        intent.putExtra(CommonConst.EXTRA_DATA, restartData);
        GlobalData.app().sendBroadcast(intent);
    }
}
