/*
 * Runs outside the main process as the binder that AppRestartService returns. It holds the restart
 * data sent by the main process and relaunches the app's launch activity. Data arrives either
 * through the AIDL call setAppRestartData or through the ACTION_SET_APP_RESTART_DATA broadcast,
 * and the broadcast also schedules handleRestartData one second later. To notice when the main
 * process dies, it binds to MainProcesssIPCServerService in that process and links itself as death
 * recipient on that binder, so binderDied runs handleRestartData. A broadcast saying that service
 * was created makes it bind again. handleRestartData clears the data after each run, so a single
 * piece of data starts the app once.
 */
package com.kwai.experience.combus.logoff;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyAssert;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.experience.combus.IAppRestartServer;
import com.kwai.experience.combus.IMainCommonIpcServer;
import com.kwai.experience.combus.consts.CommonConst;
import com.kwai.experience.combus.ipc.MainCommonIpcServerBinder;
import com.kwai.experience.combus.ipc.MainProcesssIPCServerService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 用于在非主进程跑，在主进程结束后重启app用的binder
 */
public class AppRestartServerBinder extends IAppRestartServer.Stub implements IBinder.DeathRecipient {

    /**
     * One instance per process, volatile for the double-checked lock in getInstance; the receiver
     * registered in the constructor belongs to it.
     */
    private static volatile AppRestartServerBinder sInstance;
    /**
     * Action of the fallback broadcast, which AppRestartClient sends with the data under
     * CommonConst.EXTRA_DATA.
     */
    public static final String ACTION_SET_APP_RESTART_DATA = "com.kwai.experience.combus.ACTION_SET_APP_RESTART_DATA";

    private static final String TAG = "AppRestartServerBinder";
    /**
     * Value LogoffManager sends. Any non-empty string triggers the relaunch, because
     * handleRestartData tests only for emptiness.
     */
    public static final String RESTART_LAUNCH = "RESTART_LAUNCH";

    /**
     * Proxy to the main process's IPC binder, set from connection callbacks and read on other
     * threads. This object is linked to that binder as death recipient.
     */
    private volatile IMainCommonIpcServer remoteMainCommonService;

    /**
     * Pending restart data, where null or empty means no restart is due. It is written by the AIDL
     * call on a binder thread or by the receiver on the main thread.
     */
    private volatile String mRestartData;

    public static final AppRestartServerBinder getInstance() {
        if (sInstance == null) {
            synchronized (AppRestartServerBinder.class) {
                if (sInstance == null) {
                    sInstance = new AppRestartServerBinder();
                }
            }
        }
        return sInstance;
    }

    private AppRestartServerBinder() {
        // The constructor asserts it is outside the main process, so getInstance is valid only in
        // other processes.
        MyAssert.forceAssert(!GlobalData.isMainProcess(), "WTF! AppRestartServerBinder only run in non main process!");
        // One receiver handles both the fallback data broadcast and the notice that the main
        // process's IPC service exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SET_APP_RESTART_DATA);
        // The receiver stays registered for the life of this singleton. Where the platform has
        // the flag, it is not exported, so only this app's own processes reach it.
        filter.addAction(MainProcesssIPCServerService.ACTION_MAIN_PROCESSS_IPC_SERVICE_CREATED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            GlobalData.app().registerReceiver(callbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            GlobalData.app().registerReceiver(callbackReceiver, filter);
        }
    }

    @Override
    public void setAppRestartData(String restartData) throws RemoteException {
        // Only stores the data. The restart waits for the main binder to die or, on the broadcast
        // path, for the delayed task.
        mRestartData = restartData;
    }

    final synchronized void handleRestartData() {
        // No restart without data. Clearing it afterwards means a later trigger, such as the death
        // notice after the broadcast timer, finds nothing to act on. Synchronized, as the death
        // notice (binder thread) and the timer (UI thread) may run at once.
        if (!TextUtils.isEmpty(mRestartData)) {
            // Starting from the application context rather than an activity needs NEW_TASK, and
            // CLEAR_TOP brings the launch activity to the top of any existing task.
            Intent intent = GlobalData.app().getPackageManager().getLaunchIntentForPackage(GlobalData.app().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            GlobalData.app().startActivity(intent);
        }
        mRestartData = null;
    }

    /**
     * 主进程的binder死亡时调用，有重启数据时重启app
     */
    @Override
    public void binderDied() {
        // Runs on a binder thread once the linked main-process binder has died; when no data is
        // stored, nothing restarts.
        MyLog.w(TAG, "binderDied");
        handleRestartData();
    }

    private BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyLog.enableDebugLog()) {
                MyLog.d(TAG, "onReceive action=" + intent.getAction());
            }
            try {
                if (ACTION_SET_APP_RESTART_DATA.equals(intent.getAction())) {
                    setAppRestartData(intent.getStringExtra(CommonConst.EXTRA_DATA));
                    // Runs on the main thread one second after the broadcast, whether or not the
                    // main process has ended. For example, if the main process dies 0.3 s after
                    // the broadcast, binderDied restarts and clears the data, and this task then
                    // finds nothing to do.
                    GlobalData.getGlobalUIHandler().postDelayed(() -> {
                        handleRestartData();
                    }, 1000);
                } else if (MainProcesssIPCServerService.ACTION_MAIN_PROCESSS_IPC_SERVICE_CREATED.equals(intent.getAction())) {
                    // A newly created main IPC service belongs to a new main process, so the old
                    // link may be dead; binding again watches the new one.
                    bindMainServiceAsync();
                }
            } catch (RemoteException e) {
            }
        }
    };

    /**
     * A proxy from a process that has died fails isBinderAlive, so a fresh bind follows.
     */
    private boolean isMainCommonIpcServiceAvailable() {
        return remoteMainCommonService != null && remoteMainCommonService.asBinder() != null
                && remoteMainCommonService.asBinder().isBinderAlive();
    }

    /**
     * 绑定主进程的IPC服务，同步阻塞的方式，可能会阻塞2秒，一定要在非UI线程调用
     */
    public synchronized boolean bindMainServiceSync() {
        if (isMainCommonIpcServiceAvailable()) {
            return true;
        }
        // Checked only after the fast path, so a UI-thread call passes while a live binding exists
        // and asserts only when it would block.
        MyAssert.forceAssert(!AndroidUtils.isUIThread(), "WTF! call this method in non ui thread");

        // Starting before binding keeps the main IPC service running as a started service, not
        // only while this binding holds it.
        MainProcesssIPCServerService.startService();
        final CountDownLatch latch = new CountDownLatch(1);
        Intent intent = new Intent(GlobalData.app(), MainProcesssIPCServerService.class);
        intent.setAction(MainCommonIpcServerBinder.TAG);
        GlobalData.app().bindService(intent,
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        remoteMainCommonService = IMainCommonIpcServer.Stub.asInterface(service);
                        latch.countDown();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                },
                Context.BIND_NOT_FOREGROUND);
        try {
            // A timeout is not reported separately; the availability check below decides the
            // result.
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            MyLog.e(TAG, "bindsMainServiceSync failed");
        }
        if (isMainCommonIpcServiceAvailable()) {
            MyLog.w(TAG, "bindsMainServiceSync succeed");
            try {
                // This link is what turns the end of the main process into a binderDied call and
                // so into a restart. If linking throws, the method still returns true.
                remoteMainCommonService.asBinder().linkToDeath(this, 0);
            } catch (RemoteException e) {
                MyLog.e(TAG, "bindMainServiceSync error when linkToDeath", e);
            }
            return true;
        } else {
            MyLog.w(TAG, "bindsMainService failed timeout");
            return false;
        }
    }

    /**
     * 绑定主进程的IPC服务，异步的方式
     */
    final void bindMainServiceAsync() {
        // Skips binding while a live proxy is held, so repeated onBind calls and created notices
        // do not rebind.
        if (isMainCommonIpcServiceAvailable()) {
            return;
        }
        MainProcesssIPCServerService.startService();
        Intent intent = new Intent(GlobalData.app(), MainProcesssIPCServerService.class);
        intent.setAction(MainCommonIpcServerBinder.TAG);
        GlobalData.app().bindService(intent,
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // Runs later on the main thread. Nothing waits on it, unlike the sync
                        // variant, so the death link is made right here.
                        remoteMainCommonService = IMainCommonIpcServer.Stub.asInterface(service);
                        if (isMainCommonIpcServiceAvailable()) {
                            MyLog.w(TAG, "bindMainServiceAsync succeed");
                            try {
                                remoteMainCommonService.asBinder().linkToDeath(AppRestartServerBinder.this, 0);
                            } catch (RemoteException e) {
                                MyLog.e(TAG, "bindMainServiceAsync error when linkToDeath", e);
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                },
                Context.BIND_NOT_FOREGROUND);
    }
}
