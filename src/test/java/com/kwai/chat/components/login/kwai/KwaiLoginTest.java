/*
 * Tests KwaiLogin end to end under Robolectric. With no app resolving the login action, login
 * fails with -4; once the package manager resolves that action, login starts an activity with it
 * and with scope and state extras. Replies arrive by creating HandlerActivity with an error code
 * and code in its intent, and the listener sees them mapped to success, cancel or failure until
 * release, after which replies reach nobody.
 */
package com.kwai.chat.components.login.kwai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.kwai.chat.components.login.RecordingLoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiLoginTest {

    /** The app's handler activity that the sign-in app returns to. */
    public static class HandlerActivity extends BaseKwaiHandlerActivity {
        @Override
        protected String getAppSecret() {
            return "secret";
        }
    }

    /**
     * Only create is run, so the reply is handled in onCreate; the returned activity lets a test
     * check that the handler finishes itself.
     */
    private static HandlerActivity reply(int errorCode, String code) {
        return Robolectric.buildActivity(HandlerActivity.class, new Intent()
                .putExtra(KwaiAPIFactory.EXTRA_ERROR_CODE, errorCode)
                .putExtra(KwaiAPIFactory.EXTRA_CODE, code)).create().get();
    }

    @Test
    public void signInThroughTheSignInApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingLoginListener listener = new RecordingLoginListener();
        KwaiLogin login = new KwaiLogin(activity, "secret");

        // no sign-in app on the device
        assertEquals(false, login.isInstalled());
        login.login(listener);
        assertEquals(Arrays.asList("failed kwai -4"), listener.events);

        ResolveInfo signInApp = new ResolveInfo();
        signInApp.activityInfo = new ActivityInfo();
        signInApp.activityInfo.packageName = "signin.app";
        signInApp.activityInfo.name = "signin.app.LoginActivity";
        // Makes the package manager resolve the login action, so KwaiLogin now finds the sign-in
        // app and sends its request.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(KwaiAPIFactory.ACTION_LOGIN), signInApp);
        listener.events.clear();
        login.login(listener);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KwaiAPIFactory.ACTION_LOGIN, sent.getAction());
        assertEquals("all", sent.getStringExtra("scope"));
        assertEquals("sogame_login_kwai", sent.getStringExtra("state"));

        // Success passes the code "c" through as data, with null orderData.
        HandlerActivity handler = reply(LoginResponse.ERROR_CODE_SUCCESS, "c");
        assertTrue(handler.isFinishing());
        // Mapping traced by the events below: -1 becomes a cancel with reason 0, 100200106 becomes
        // failure -1, and any other code, such as 42, becomes failure -3.
        reply(-1, null);
        reply(100200106, null);
        reply(42, null);
        assertEquals(Arrays.asList("success kwai c null", "cancelled kwai 0", "failed kwai -1", "failed kwai -3"),
                listener.events);

        // after release, replies reach nobody
        login.release();
        reply(LoginResponse.ERROR_CODE_SUCCESS, "late");
        assertEquals(4, listener.events.size());
    }
}
