/*
 * Tests SingleLoginActivity's agreement line, whose text carries two clickable links, and its
 * handling of an SNS login response, which must store the account and profile and post a sticky
 * LoginSuccessEvent.
 */
package com.kwai.experience.liveshow.login;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.LoginSuccessEvent;
import com.kwai.experience.combus.login.network.response.LoginBySnsResponse;
import com.kwai.experience.combus.webview.MyWebViewActivity;
import com.kwai.experience.liveshow.R;
import com.kwai.experience.liveshow.TestLiveShowApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class SingleLoginActivityTest {

    @Test
    public void agreementLineLinksBothPages() {
        SingleLoginActivity activity = Robolectric.buildActivity(SingleLoginActivity.class).setup().get();
        TextView line = activity.findViewById(R.id.user_agreement_tv);
        assertEquals("登录即代表您同意《用户协议》和《隐私政策》", line.getText().toString());
        // Spans are collected over the whole text; the first link is expected to open
        // MyWebViewActivity.
        ClickableSpan[] links = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(line);
        assertEquals(MyWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void snsLoginStoresTheAccountAndItsProfile() {
        SingleLoginActivity activity = Robolectric.buildActivity(SingleLoginActivity.class).setup().get();
        // A sticky LoginSuccessEvent left by an earlier test is removed so the final check proves
        // this response posted one.
        EventBus.getDefault().removeStickyEvent(LoginSuccessEvent.class);
        // Gson fills the response from these keys, the dotted one included, and silently skips any
        // key it cannot map, so a renamed field would leave a value empty rather than fail here.
        LoginBySnsResponse response = new Gson().fromJson("{\"userId\":31,\"episode.api_st\":\"st\","
                + "\"ssecurity\":\"ss\",\"passToken\":\"pt\",\"isNewUser\":true,"
                + "\"snsProfile\":{\"name\":\"Ann\",\"gender\":\"FEMALE\"}}", LoginBySnsResponse.class);
        activity.processLoginSuccessResponse(response);
        // Idling lets main-looper work posted by the handling finish before account and profile
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MyAccountManager.getInstance().isLogin());
        assertEquals(31L, MyAccountManager.getInstance().getUserId());
        // The profile takes its user id 31 from the top-level userId and its name from snsProfile.
        assertEquals(31L, MyAccountManager.getInstance().getCurrentProfile().getUserId());
        assertEquals("Ann", MyAccountManager.getInstance().getCurrentProfile().getName());
        assertNotNull(EventBus.getDefault().getStickyEvent(LoginSuccessEvent.class));
    }
}
