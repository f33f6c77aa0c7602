/*
 * Runs a sticky service in the main process that hands out IPC binders to clients that bind with a
 * matching intent action. When created, it announces itself with a broadcast limited to the app's
 * own package, so other components can bind once they see it. startService starts it from the
 * application context. onStartCommand ignores its intent, so repeated starts only keep the service
 * alive.
 */
package com.kwai.experience.combus.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.service.BackToForegroundAutoStartService;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.statistic.binder.StatisticsIpcBinder;

public class MainProcesssIPCServerService extends BackToForegroundAutoStartService {
    private static final String TAG = "MPIPCSService";

    public static final String ACTION_MAIN_PROCESSS_IPC_SERVICE_CREATED = "com.kwai.sogame.combus.ACTION_MAIN_PROCESSS_IPC_SERVICE_CREATED";

    @Override
    public void onCreate() {
        super.onCreate();
        sendServiceCreatedBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after the process is killed, possibly
        // with a null intent, which this method never reads.
        return Service.START_STICKY;
    }

    /**
     * Binders are picked by intent action: "StatisticsIpcBinder" and "MCIpcSerBinder" get a
     * binder, and a null intent, empty action or any other action gets null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if(intent == null) {
            return null;
        }
        String action = intent.getAction();
        MyLog.w(TAG, "onBind - " + action);
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        if (StatisticsIpcBinder.TAG.equals(action)) {
            return StatisticsIpcBinder.getInstance();
        }
        if (MainCommonIpcServerBinder.TAG.equals(action)) {
            return MainCommonIpcServerBinder.getInstance();
        }
        MyLog.w(TAG, "onBind - return null");
        return null;
    }

    private void sendServiceCreatedBroadcast() {
        try {
            Intent intent = new Intent(ACTION_MAIN_PROCESSS_IPC_SERVICE_CREATED);
            // Limiting the broadcast to this package keeps it from reaching receivers in other
            // apps.
            intent.setPackage(GlobalData.app().getPackageName());
            // Any failure while broadcasting is swallowed so that service creation still
            // completes.
            getApplication().sendBroadcast(intent);
        } catch (Throwable e) {
        }
    }

    public static void startService() {
        try {
            // Any Exception from startService is swallowed, such as the IllegalStateException
            // Android throws when background starts are not allowed, and the service then stays
            // stopped.
            GlobalData.app().startService(new Intent(GlobalData.app(), MainProcesssIPCServerService.class));
        } catch (Exception e) {
        }
    }
}
