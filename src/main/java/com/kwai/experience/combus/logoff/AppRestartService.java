package com.kwai.experience.combus.logoff;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;

/**
 * 用于在非主进程跑，然后重启app用的服务
 */
public class AppRestartService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (MyLog.enableDebugLog()) {
            MyLog.d("AppRestartService onCreate");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null intent gets no binder.
        if (intent == null) {
            return null;
        }
        // Every binding gets the same singleton, which is created in this non-main process. It
        // watches the main process from now on, to restart the app when that one ends.
        AppRestartServerBinder binder = AppRestartServerBinder.getInstance();
        binder.bindMainServiceAsync();
        return binder;
    }

    public static void startService() {
        try {
            GlobalData.app().startService(new Intent(GlobalData.app(), AppRestartService.class));
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service if it is killed.
        return START_STICKY;
    }
}
