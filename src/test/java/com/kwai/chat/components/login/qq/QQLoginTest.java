/*
 * Checks how QQLogin turns the SDK's login results into listener calls. setUp starts a login, so a
 * login listener exists, and answer feeds each result through Tencent.onActivityResultData as the
 * activity would. A response holding only ret 0 gives failure -2, an empty reply -3, an SDK error
 * code its own value, and a cancelled result a cancel with reason 0.
 */
package com.kwai.chat.components.login.qq;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;

import com.kwai.chat.components.login.RecordingLoginListener;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQLoginTest {
    private Activity activity;
    private QQLogin login;
    private final RecordingLoginListener listener = new RecordingLoginListener();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login = new QQLogin(activity, "100", "all");
        login.login(listener);
    }

    /** QQ's answer comes back to the activity, which hands it to the SDK with the login listener. */
    private void answer(int resultCode, Intent data) {
        // Uses the listener held by this login, so the answer reaches the RecordingLoginListener
        // passed in setUp.
        Tencent.onActivityResultData(Tencent.REQUEST_LOGIN, resultCode, data, login.getLoginListener());
    }

    @Test
    public void badRepliesErrorsAndCancelAreReported() {
        answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        answer(Activity.RESULT_OK, new Intent());
        answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6));
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("failed qq -2", "failed qq -3", "failed qq -6", "cancelled qq 0"), listener.events);
    }
}
