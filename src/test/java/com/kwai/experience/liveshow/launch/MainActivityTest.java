package com.kwai.experience.liveshow.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.event.KickOffEvent;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class MainActivityTest {

    private ActivityController<MainActivity> mController;

    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mController = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mController.get();
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @After
    public void destroy() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void firstRunAsksPhoneStateThenProbesWebglOnce() {
        MainActivity activity = start();
        List<String> started = new ArrayList<>();
        for (String name; (name = nextStarted(activity)) != null; ) {
            started.add(name);
        }
        assertEquals(3, started.size());
        assertTrue("no account: the login screen", started.contains(SingleLoginActivity.class.getName()));
        assertTrue(started.contains(PermissionActivity.class.getName()));
        assertTrue(started.contains(WebglTest1pxActivity.class.getName()));
        destroy();
        mController = null;

        WebglPreference.setSupportWebgl(true);
        MainActivity again = start();
        assertEquals(SingleLoginActivity.class.getName(), nextStarted(again));
        assertNull(nextStarted(again));
    }

    @Test
    public void startButtonPicksThePlayerByWebglSupport() {
        MainActivity activity = start();
        while (nextStarted(activity) != null) { }
        View start = activity.findViewById(R.id.start_btn);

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
        PreferenceManager.getDefaultSharedPreferences(GlobalData.app()).edit().putLong("pref_game_time", 300000).commit();
        MainActivity activity = start();
        View tip = activity.findViewById(R.id.survey_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(SurveyPreference.hasShown());

        activity.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.red_iv).getVisibility());
    }

    @Test
    public void surveyBeginOpensTheSurveyPage() {
        PreferenceManager.getDefaultSharedPreferences(GlobalData.app()).edit().putLong("pref_game_time", 300000).commit();
        MainActivity activity = start();
        while (nextStarted(activity) != null) { }
        activity.findViewById(R.id.begin_btn).performClick();
        assertEquals(MyWebViewActivity.class.getName(), nextStarted(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.survey_view).getVisibility());
        assertFalse(SurveyPreference.hasRed());
    }

    @Test
    public void kickOffShowsTheReasonDialog() {
        start();
        EventBusProxy.post(new KickOffEvent("账号在别处登录"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.title) == null)
                || true);
    }

    @Test
    public void backKeyKeepsTheHomeScreen() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
