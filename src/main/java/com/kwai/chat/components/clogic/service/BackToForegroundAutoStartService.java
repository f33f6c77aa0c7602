/*
 * Base Service that asks to be restarted when the app comes back to the foreground, on API 26 and
 * above. When such a service is destroyed, onDestroy sends a package-scoped broadcast with its
 * class name. The InnerReceiver singleton queues that name only while the app is in the
 * background. setAppForeground(true) then starts every queued class and empties the queue.
 * setAppForeground must have been called at least once before destruction, because that call is
 * what creates and registers the receiver; before that, broadcasts go unheard.
 */
package com.kwai.chat.components.clogic.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 有些Service，需要在app退到后台后，跟着app退到后台，而app到前台后，自动重新启动这个Service
 */
public abstract class BackToForegroundAutoStartService extends Service {
    private static final String TAG = "BackToForegroundAutoStartService";

    /**
     * API 26 (O) is the first level where the receiver does any work; below it, nothing is queued
     * or restarted.
     */
    protected static boolean isSupportInCurrentSdkLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    protected static void sendBroadcast(Class<? extends Service> serviceClazz) {
        if (serviceClazz == null) {
            return;
        }

        Intent intent = new Intent(InnerReceiver.BROADCAST_FILTER);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(GlobalData.app().getPackageName());
        intent.putExtra(InnerReceiver.EXTRA_SERVICE_CLASS, serviceClazz.getName());
        GlobalData.app().sendBroadcast(intent);
    }

    public static void setAppForeground(boolean isForeground) {
        InnerReceiver.getInstance().setForeground(isForeground);
    }

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "onCreate() " + getClass().getName());
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "onDestroy() " + getClass().getName());
        }
        // Services destroyed while the app is in the foreground are also broadcast, but the
        // receiver drops them because isForeground is true.
        if (isSupportInCurrentSdkLevel()) {
            sendBroadcast(getClass());
        }
    }

    private static class InnerReceiver extends BroadcastReceiver {
        static final String TAG = "BackToForegroundAutoStartService";

        static final String BROADCAST_FILTER = "ACTION_LOCAL_NOTIFY_MY_SERVICE_MANAGER";
        static final String EXTRA_SERVICE_CLASS = "extra_service_class";

        /**
         * Starts false, so until setAppForeground(true) is called the app counts as background.
         */
        private boolean isForeground;

        private static volatile InnerReceiver sInstance;

        /**
         * Fully qualified names of destroyed services waiting to restart; onReceive keeps each
         * name at most once.
         */
        private List<String> autoStartList = new ArrayList<>();

        private InnerReceiver() {
            // Registered on the application context when the singleton is built, so it lives as
            // long as the singleton does.
            GlobalData.app().registerReceiver(this, new IntentFilter(BROADCAST_FILTER));
        }

        /**
         * Double-checked locking on the volatile field makes sure only one receiver is ever built
         * and registered.
         */
        public static InnerReceiver getInstance() {
            if (sInstance == null) {
                synchronized (InnerReceiver.class) {
                    if (sInstance == null) {
                        sInstance = new InnerReceiver();
                    }
                }
            }
            return sInstance;
        }

        public void setForeground(boolean foreground) {
            // Repeating the current state does nothing, so two true calls in a row never restart
            // services twice.
            if (isForeground != foreground) {
                isForeground = foreground;
                // Below API 26 the state is still recorded, but nothing is started.
                if (!isSupportInCurrentSdkLevel()) {
                    return;
                }
                if (isForeground) {
                    if (MyLog.enableDebugLog()) {
                        MyLog.d(TAG, "autoStartList size:" + autoStartList.size());
                    }
                    if (!autoStartList.isEmpty()) {
                        // Copies the list and clears it before starting anything. Example: queue
                        // [A, B]; if loading A's class throws, only B counts as a success, and A
                        // is not queued again.
                        List<String> toStart = new ArrayList<>(autoStartList);
                        autoStartList.clear();
                        int successNum = 0;
                        for (String className : toStart) {
                            try {
                                AndroidUtils.startServiceWithoutException(GlobalData.app(), new Intent
                                        (GlobalData.app(), Class.forName(className)));
                                successNum++;
                            } catch (Exception e) {
                            }
                        }
                        if (MyLog.enableDebugLog()) {
                            MyLog.d(TAG, "autoStartList success:" + successNum);
                        }
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // While in the foreground nothing is queued.
            if (!isSupportInCurrentSdkLevel() || isForeground) {
                return;
            }

            if (intent == null || !BROADCAST_FILTER.equals(intent.getAction()) || TextUtils.isEmpty(intent
                    .getStringExtra
                            (EXTRA_SERVICE_CLASS))) {
                return;
            }

            String className = intent.getStringExtra(EXTRA_SERVICE_CLASS);
            // Only subclasses of this base class are queued, whatever class name the extra
            // carries. isAutoStartService loads the class without running its static initializers
            // and returns false for any class that cannot be loaded.
            if (!isAutoStartService(className)) {
                return;
            }

            if (MyLog.enableDebugLog()) {
                MyLog.d(TAG, "onReceive:" + className + " isForeground:" + isForeground);
            }
            if (!autoStartList.contains(className)) {
                autoStartList.add(className);
            }
        }

        private static boolean isAutoStartService(String className) {
            try {
                Class<?> cls = Class.forName(className, false,
                        BackToForegroundAutoStartService.class.getClassLoader());
                return BackToForegroundAutoStartService.class.isAssignableFrom(cls);
            } catch (Throwable e) {
                return false;
            }
        }
    }

}
