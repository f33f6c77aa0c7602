package com.kwai.experience.combus.login;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.kwai.experience.combus.CombusTestEnv;
import com.facebook.soloader.SoLoader;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.fresco.FrescoImageWorker;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import apiserver.ApiServer;
import apiserver.LoginEndpoints;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens against the HTTP API stand-in: requests run on the calling thread, answers
 * come back on it, and the countdown timer moves only when the test moves it.
 */
final class LoginTestEnv {
    static final TestScheduler TIMER = new TestScheduler();

    private LoginTestEnv() {
    }

    static Application init() throws IOException {
        Application app = CombusTestEnv.initWithServer();
        SoLoader.setInTestMode();
        FrescoImageWorker.initFresco(app);
        ApiServer.start(80);
        LoginEndpoints.reset();
        MyAccountManager.getInstance().clearAccount();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> TIMER);
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        return app;
    }

    static void reset() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static void type(Fragment fragment, int id, String text) {
        ((TextView) view(fragment, id)).setText(text);
        idle();
    }

    static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        idle();
    }
}
