/*
 * Tests SettingActivity's rows. The QQ rows copy their number to the clipboard and fill a tip
 * view. Paste opens QQ only when the package can be launched. The web rows start MyWebViewActivity
 * with their URL, the survey row clears its red dot, and three title taps open XActivity. Every
 * check reads shadows: the clipboard, the latest toast, and the next started intent.
 */
package com.kwai.experience.liveshow.homepage.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.webview.MyWebViewActivity;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeConst;
import com.kwai.experience.liveshow.R;
import com.kwai.experience.liveshow.homepage.preference.SurveyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.kwai.experience.liveshow.TestLiveShowApp;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class SettingActivityTest {

    /**
     * Finds the URL without relying on the extra's key: it returns the first String extra that
     * starts with "http", or null when there is none.
     */
    private static String urlOf(Intent intent) {
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            if (value instanceof String && ((String) value).startsWith("http")) {
                return (String) value;
            }
        }
        return null;
    }

    @Test
    public void qqRowsCopyTheirNumberAndShowTheMatchingTip() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Each QQ row puts its own number on the clipboard and fills the shared tip with a
        // matching title and subtitle; the second click replaces the first clip.
        activity.findViewById(R.id.qq_btn).performClick();
        assertEquals(activity.getString(R.string.setting_qq_number),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        View tip = activity.findViewById(R.id.qq_tip_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.setting_qq_title),
                ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());

        activity.findViewById(R.id.qq_service_btn).performClick();
        assertEquals(activity.getString(R.string.setting_qq_service_number),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.setting_qq_service_sub),
                ((TextView) activity.findViewById(R.id.sub_tv)).getText().toString());

        // Tapping the background hides the tip again.
        activity.findViewById(R.id.bg_view).performClick();
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void pasteOpensQqOnlyWhenInstalled() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.qq_btn).performClick();
        activity.findViewById(R.id.paste_btn).performClick();
        // Without QQ installed, paste only shows the not-installed toast and starts nothing.
        assertEquals(activity.getString(R.string.setting_qq_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers both the package and a launcher activity for it in the shadow package manager,
        // so a launcher intent for that package resolves; paste must then start an activity in
        // that package.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mobileqq");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = qq.packageName;
        main.activityInfo.name = "com.tencent.mobileqq.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, main);
        activity.findViewById(R.id.paste_btn).performClick();
        assertEquals(qq.packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void webRowsOpenTheirPagesAndSurveyClearsTheRedDot() {
        // The red dot is set before the activity is built, so it has to appear when the activity
        // is created.
        SurveyPreference.setRed();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("版本号：1.0.0", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.red_iv).getVisibility());

        activity.findViewById(R.id.feedback_btn).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback page is checked by its exact URL; the agreement row below is only required
        // to open an https URL.
        assertEquals(JSBridgeConst.URL_FEEDBACK, urlOf(feedback));

        activity.findViewById(R.id.survey_btn).performClick();
        assertEquals(JSBridgeConst.getSurveyUrl(), urlOf(shadowOf(activity).getNextStartedActivity()));
        // Opening the survey clears the dot on screen and in SurveyPreference.
        assertEquals(View.GONE, activity.findViewById(R.id.red_iv).getVisibility());
        assertTrue(!SurveyPreference.hasRed());

        activity.findViewById(R.id.agreement_btn).performClick();
        assertTrue(urlOf(shadowOf(activity).getNextStartedActivity()).startsWith("https://"));
    }

    @Test
    public void threeQuickTitleTapsOpenTheXPanel() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View title = activity.findViewById(R.id.title_bar);
        for (int i = 0; i < 3; i++) {
            // Moves the clock 600 ms before every tap, so no tap lands right after the one before
            // it; three such taps must start XActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            title.performClick();
        }
        assertEquals(XActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
