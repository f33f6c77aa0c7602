/*
 * Logs the user out from a visible activity. A progress dialog is shown, the teardown runs on an
 * RxJava io thread, and on completion the main thread dismisses the dialog, posts
 * FinishActivityEvent and kills the current process. Before that kill, the teardown hands
 * RESTART_LAUNCH to AppRestartClient, so the process watching the main one relaunches the app once
 * this process has died. kickoff and logoff both reach logoffImpl, passing true and false for
 * isKickoff.
 */
package com.kwai.experience.combus.logoff;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.kwai.chat.components.clogic.async.CustomHandlerThread;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.AppWorkQueueManager;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.FinishActivityEvent;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.logoff.event.LogoffingHasClearedAccountInfoEvent;
import com.kwai.experience.combus.logoff.event.LogoffingStillHasAccountInfoEvent;
import com.kwai.experience.combus.utils.BizUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * 登出管理
 */
public class LogoffManager {

    /**
     * 踢出登出
     */
    public static void kickoff(Activity activity) {
        logoffImpl(activity, true);
    }

    /**
     * 非踢出登出
     */
    public static void logoff(Activity activity) {
        logoffImpl(activity, false);
    }

    /**
     * 登出
     */

    @SuppressLint("CheckResult")
    private static void logoffImpl(Activity activity, final boolean isKickoff) {
        // The dialog is built from the activity and shown at once, so logoffImpl must be called on
        // the main thread with a live activity.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.logoffing));
        dialog.show();
        // Emits no items; only completion or error reaches the subscriber.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public final void subscribe(ObservableEmitter<Void> emitter) throws Exception {


                clearWebViewCookies();
                // Other processes except the link process are killed first. Later,
                // setAppRestartData starts and binds AppRestartService again if its earlier binder
                // is no longer alive.
                BizUtils.killAllNonMainProcessExcludeLinkProcess();
                // The two events bracket the account clearing and the link logoff: listeners hear
                // the first while account data still exists and the second once it is gone.
                EventBusProxy.post(new LogoffingStillHasAccountInfoEvent());
                MyAccountManager.getInstance().clearAccount();

                KwaiLinkClientManager.getInstance().logoff();

                EventBusProxy.post(new LogoffingHasClearedAccountInfoEvent());

                // Work queues and handler threads are torn down only after both events have been
                // posted.
                AppWorkQueueManager.destroy();
                CustomHandlerThread.destroyAll();
                // Set before completion, so the kill that follows on the main thread ends the
                // binder the other process watches and starts the relaunch. This call may block on
                // this io thread for up to two seconds while binding.
                AppRestartClient.getInstance().setAppRestartData(AppRestartServerBinder.RESTART_LAUNCH);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Void>() {
                            @Override
                            public final void accept(Void v) throws Exception {
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable throwable) throws Exception {
                                // On error the dialog closes, but neither FinishActivityEvent nor
                                // the process kill happens, so the app stays running.
                                MyLog.e("logoffImpl error" + throwable);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        },
                        new Action() {
                            @Override
                            public final void run() throws Exception {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Activities are asked to finish before the process is killed; the
                                // kill itself is what ends the main binder and so triggers the
                                // relaunch elsewhere.
                                EventBusProxy.post(new FinishActivityEvent());
                                BizUtils.killCurrentProcess();
                            }
                        },
                        Functions.emptyConsumer());
    }

    private static void clearWebViewCookies() {
        try {
            // createInstance must come first because the older path below calls
            // CookieSyncManager.getInstance, which needs a prior createInstance.
            CookieSyncManager.createInstance(GlobalData.app());
            CookieManager cookieManager = CookieManager.getInstance();
                // From API 21 on, removal is asynchronous. It takes no callback, which would need a
                // Looper this worker thread lacks; flush() blocks until the store is written, so
                // the cookies are gone before the process is killed. Older versions remove and
                // then sync.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
                //cookie清除后刷新到存储
                cookieManager.flush();
            } else {
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            // Any failure is only logged, so a cookie problem never stops the logoff.
            MyLog.e("clearWebViewCookies e=" + e.getMessage());
        }
    }

}
