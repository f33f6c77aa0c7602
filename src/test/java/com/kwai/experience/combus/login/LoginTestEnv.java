/*
 * Shared setup and view helpers for the login tests. init starts the HTTP API server, clears login
 * state and swaps the Rx schedulers, and reset undoes the server and scheduler changes. Each test
 * therefore calls init in setUp and reset in tearDown. The helpers find a view inside a fragment's
 * view, act on it, then idle the main looper so posted UI work is done before the test asserts.
 */
package com.kwai.experience.combus.login;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.LoginSuccessEvent;
import com.kwai.experience.combus.fresco.FrescoImageWorker;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import apiserver.ApiServer;
import apiserver.LoginEndpoints;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens against the HTTP API stand-in: requests run on the calling thread, answers
 * come back on it, and the countdown timer moves only when the test moves it.
 */
final class LoginTestEnv {
    /**
     * Computation-scheduler work lands here, the resend countdown among it. Tests move it with
     * triggerActions or advanceTimeBy.
     */
    static final TestScheduler TIMER = new TestScheduler();

    private LoginTestEnv() {
    }

    static Application init() throws IOException {
        Application app = CombusTestEnv.initWithServer();
        FrescoImageWorker.initFresco(app); // as the app's start does
        ApiServer.start(80);
        LoginEndpoints.reset();
        MyAccountManager.getInstance().clearAccount();
        // A sticky LoginSuccessEvent from an earlier test would otherwise satisfy this test's
        // checks on whether one was posted.
        LoginSuccessEvent sticky = EventBusProxy.getStickyEvent(LoginSuccessEvent.class);
        if (sticky != null) {
            EventBusProxy.removeSticky(sticky);
        }
        // The two permissions LoginActivity asks for, granted up front. LoginPermissionTest covers
        // the flow when they aren't.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Trampoline runs each IO task at once on the calling thread. That is how blockingFirst
        // and the click helpers see a reply before they return.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> TIMER);
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        return app;
    }

    static void reset() {
        ApiServer.stop();
        // Clears every scheduler handler set in init; without it the trampolines and TIMER would
        // carry into later tests.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static View view(Fragment fragment, int id) {
        // The fragment's view must already exist; a null fragment or view throws here.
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

    /** The phone entry, its number typed and sent. */
    static void enterPhone(LoginActivity activity, String phone) {
        activity.findViewById(R.id.phone_tv).performClick();
        idle();
        Fragment phoneScreen = activity.getSupportFragmentManager().findFragmentByTag("LoginLog#InputPhoneFragment");
        // The button starts disabled while the number field is empty.
        assertFalse(view(phoneScreen, R.id.next_btn).isEnabled());
        type(phoneScreen, R.id.phone_et, phone);
        click(phoneScreen, R.id.next_btn);
    }

    /** Phone number, then the code sent to it; returns the code screen. */
    static Fragment loginByPhone(LoginActivity activity, String phone) {
        enterPhone(activity, phone);
        Fragment codeScreen = activity.getSupportFragmentManager().findFragmentByTag("LoginLog#VerifyCodeFragment");
        assertNotNull("the code screen follows a sent code", codeScreen);
        // The code is the one the server recorded for this number. Typing it is enough to submit
        // it; no click follows.
        type(codeScreen, R.id.code_et, LoginEndpoints.SMS_CODES.get(phone));
        return codeScreen;
    }
}
