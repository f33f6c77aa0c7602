/*
 * Drives MainActivity, the launcher screen, through Robolectric and checks which activities it
 * starts, what its survey tip and dialogs show, and how it handles permission and scan results.
 * start builds the activity from a launcher intent and idles the main looper. nextStarted and
 * allStarted pop the recorded started intents, so each assertion sees only starts made after the
 * last drain. The @After hook tears down whatever controller start left, and a test that starts
 * twice nulls it in between.
 */
package com.kwai.experience.liveshow.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.event.KickOffEvent;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManagerTest;
import com.kwai.experience.combus.permission.PermissionActivity;
import com.kwai.experience.game.GamePlayerActivity;
import com.kwai.experience.game.X5GamePlayerActivity;
import com.kwai.experience.game.test.WebglPreference;
import com.kwai.experience.game.test.WebglTest1pxActivity;
import com.kwai.experience.liveshow.R;
import com.kwai.experience.liveshow.TestLiveShowApp;
import com.kwai.experience.liveshow.homepage.activity.SettingActivity;
import com.kwai.experience.liveshow.homepage.preference.SurveyPreference;
import com.kwai.experience.liveshow.login.SingleLoginActivity;
import com.kwai.experience.combus.webview.MyWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import android.Manifest;

import com.kwai.experience.combus.login.LoginActivity;
import com.kwai.experience.toolkit.qrcode.ScanActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;


import apiserver.ActivationEndpoints;
import apiserver.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class MainActivityTest {

    private ActivityController<MainActivity> mController;

    /**
     * Setup takes the activity through create, start, resume and visible; idling afterwards runs
     * main-looper work posted during launch before anything is read.
     */
    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mController = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mController.get();
    }

    /**
     * Pops the oldest recorded started activity and returns its class name, or null when none are
     * left.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Tears down the controller that start left, if any, so no live MainActivity outlives the
     * test.
     */
    @After
    public void destroy() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /**
     * Drains every recorded start; tests call it to discard launch-time starts before they click.
     */
    private List<String> allStarted(Activity activity) {
        List<String> started = new ArrayList<>();
        for (String name; (name = nextStarted(activity)) != null; ) {
            started.add(name);
        }
        return started;
    }

    @Test
    public void freshInstallAsksPhoneStateProbesWebglOnceAndOffersLogin() {
        List<String> started = allStarted(start());
        assertTrue(started.contains(PermissionActivity.class.getName()));
        assertTrue(started.contains(WebglTest1pxActivity.class.getName()));
        assertTrue(started.contains(SingleLoginActivity.class.getName()));
        // Torn down by hand and nulled so the second start builds a new activity and the @After
        // hook does not destroy this one twice.
        destroy();
        mController = null;

        // With WebGL support recorded, the second launch is expected to start neither the probe
        // nor the permission page.
        WebglPreference.setSupportWebgl(true);
        started = allStarted(start());
        assertFalse(started.contains(PermissionActivity.class.getName()));
        assertFalse(started.contains(WebglTest1pxActivity.class.getName()));
    }

    @Test
    public void startButtonPicksThePlayerByWebglSupport() {
        MainActivity activity = start();
        allStarted(activity);
        View start = activity.findViewById(R.id.start_btn);

        // Three clicks trace the choice: no recorded answer starts the probe, true starts
        // GamePlayerActivity, false starts X5GamePlayerActivity.
        start.performClick();
        assertEquals(WebglTest1pxActivity.class.getName(), nextStarted(activity));
        WebglPreference.setSupportWebgl(true);
        start.performClick();
        assertEquals(GamePlayerActivity.class.getName(), nextStarted(activity));
        WebglPreference.setSupportWebgl(false);
        start.performClick();
        assertEquals(X5GamePlayerActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.setting_iv).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void surveyTipAfterFiveMinutesOfPlayAndItsRedDot() {
        // 300000 is five minutes in milliseconds, enough play time for the survey tip to show on
        // launch; showing it also marks it as shown.
        PreferenceManager.getDefaultSharedPreferences(GlobalData.app()).edit().putLong("pref_game_time", 300000).commit();
        MainActivity activity = start();
        View tip = activity.findViewById(R.id.survey_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(SurveyPreference.hasShown());

        // Closing hides the tip but leaves the red dot showing.
        activity.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.red_iv).getVisibility());
    }

    @Test
    public void surveyBeginOpensTheSurveyPage() {
        PreferenceManager.getDefaultSharedPreferences(GlobalData.app()).edit().putLong("pref_game_time", 300000).commit();
        MainActivity activity = start();
        allStarted(activity);
        // Unlike closing, beginning also clears the red-dot flag.
        activity.findViewById(R.id.begin_btn).performClick();
        assertEquals(MyWebViewActivity.class.getName(), nextStarted(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.survey_view).getVisibility());
        assertFalse(SurveyPreference.hasRed());
    }

    @Test
    public void kickOffShowsTheReasonDialog() {
        start();
        // The reason text carried by the event becomes the dialog title; idling lets the delivery
        // and the dialog display finish.
        EventBusProxy.post(new KickOffEvent("账号在别处登录"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("账号在别处登录", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(GlobalData.app().getString(R.string.known), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void backKeyKeepsTheHomeScreen() {
        MainActivity activity = start();
        // Back is handled without finishing, so the home screen stays.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
    /**
     * Builds a result carrying the integer outcome under EXTRA_PERMISSION_KEY; the same key holds
     * the permission name in the request intent, as the camera test shows.
     */
    private static Intent permissionResult(int result) {
        return new Intent().putExtra(PermissionActivity.EXTRA_PERMISSION_KEY, result);
    }

    @Test
    public void grantedPhoneStateReportsTheImei() throws Exception {
        ApiServer.start(80);
        try {
            MainActivity activity = start();
            // Activations made during launch are cleared so only the three results below can add
            // one.
            ActivationEndpoints.ACTIVATIONS.clear();
            // Of a cancelled result, an OK result with 2 and an OK result with 0, exactly one
            // upload must follow; the wait returns once the first arrives, and the size check
            // shows no second.
            activity.onActivityResult(8001, Activity.RESULT_CANCELED, permissionResult(0));
            activity.onActivityResult(8001, Activity.RESULT_OK, permissionResult(2));
            activity.onActivityResult(8001, Activity.RESULT_OK, permissionResult(0));
            KwaiLinkClientManagerTest.await(() -> !ActivationEndpoints.ACTIVATIONS.isEmpty());
            assertEquals(1, ActivationEndpoints.ACTIVATIONS.size());
        } finally {
            ApiServer.stop();
        }
    }

    @Test
    public void longPressOnTheGearScansAQrCodeIntoTheRouter() {
        MainActivity activity = start();
        allStarted(activity);
        // A long press asks for the camera first: the started intent carries
        // Manifest.permission.CAMERA under the permission key.
        activity.findViewById(R.id.setting_iv).performLongClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.CAMERA, ask.getStringExtra(PermissionActivity.EXTRA_PERMISSION_KEY));

        // Result 2 shows the never-ask toast and result 1 a dialog; result 0 then goes on to start
        // ScanActivity for a result.
        activity.onActivityResult(8003, Activity.RESULT_OK, permissionResult(2));
        assertEquals(GlobalData.app().getString(R.string.permission_camera_never_ack), ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(8003, Activity.RESULT_OK, permissionResult(1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        activity.onActivityResult(8003, Activity.RESULT_OK, permissionResult(0));
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        // The scanned deep link is handed on and, after idling, leads to LoginActivity being
        // started.
        activity.onActivityResult(ScanActivity.REQUEST_CODE_SCAN, Activity.RESULT_OK,
                new Intent().putExtra(ScanActivity.RESULT_DATA, "experience://internalpage/login"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
    }
}
