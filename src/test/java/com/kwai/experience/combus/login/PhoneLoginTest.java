/*
 * Covers phone login through LoginActivity against the HTTP server. A new number logs in and moves
 * to the profile form without posting LoginSuccessEvent, while the same number again logs in at
 * once and finishes the screen. SingleLoginActivity finishes on success as well. A short number
 * gets the server's message, and a wrong code is refused while the resend button waits out its
 * countdown. setUp builds one screen per test, and startScreen replaces it when a test needs a
 * second one.
 */
package com.kwai.experience.combus.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.LoginSuccessEvent;
import com.kwai.experience.liveshow.login.SingleLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import apiserver.LoginEndpoints;

import static com.kwai.experience.combus.login.LoginTestEnv.click;
import static com.kwai.experience.combus.login.LoginTestEnv.type;
import static com.kwai.experience.combus.login.LoginTestEnv.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    private static final String PHONE = "13812345678";

    private LoginActivity mActivity;
    private FragmentManager mFragments;

    @Before
    public void setUp() throws Exception {
        LoginTestEnv.init();
        startScreen();
    }

    private void startScreen() {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        mFragments = mActivity.getSupportFragmentManager();
    }

    @After
    public void tearDown() {
        LoginTestEnv.reset();
    }

    @Test
    public void newUserGoesOnToTheProfileAndAReturningUserIsLoggedInAtOnce() {
        Fragment codeScreen = LoginTestEnv.loginByPhone(mActivity, PHONE);
        // The number is shown masked: 13812345678 keeps its first three digits, 138, and its last
        // four, 5678, with the middle four starred.
        assertEquals("验证码已发送至 138****5678", ((TextView) view(codeScreen, R.id.phone_tv)).getText().toString());

        // The server's user table keys users by "phone:" plus the number.
        long userId = LoginEndpoints.USERS.get("phone:" + PHONE);
        assertTrue(MyAccountManager.getInstance().isLogin());
        assertEquals(userId, MyAccountManager.getInstance().getUserId());
        assertNotNull("a new user fills in the profile", mFragments.findFragmentByTag("FillProfileFragment"));
        // The account is logged in already; only the sticky event and the finish wait for the
        // profile.
        assertNull(EventBusProxy.getStickyEvent(LoginSuccessEvent.class));
        assertFalse(mActivity.isFinishing());

        // the same number again: logged in at once, and the login screen hands back
        startScreen();
        LoginTestEnv.loginByPhone(mActivity, PHONE);
        assertEquals(userId, MyAccountManager.getInstance().getUserId());
        assertNull(mFragments.findFragmentByTag("FillProfileFragment"));
        assertNotNull(EventBusProxy.getStickyEvent(LoginSuccessEvent.class));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void theAppsLoginScreenHandsBackOnSuccess() {
        // Assigned to the LoginActivity field, so SingleLoginActivity is a LoginActivity subclass.
        mActivity = Robolectric.buildActivity(SingleLoginActivity.class).setup().get();
        mFragments = mActivity.getSupportFragmentManager();
        LoginTestEnv.loginByPhone(mActivity, PHONE);
        assertTrue(MyAccountManager.getInstance().isLogin());
        assertNotNull(EventBusProxy.getStickyEvent(LoginSuccessEvent.class));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aShortNumberIsRefusedWithTheServersMessage() {
        // Seven digits; enterPhone still checks that the next button was disabled before typing.
        LoginTestEnv.enterPhone(mActivity, "1381234");

        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A refused number never opens the code screen.
        assertNull(mFragments.findFragmentByTag("LoginLog#VerifyCodeFragment"));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheResendButtonCountsDown() throws Exception {
        LoginTestEnv.enterPhone(mActivity, PHONE);
        Fragment codeScreen = mFragments.findFragmentByTag("LoginLog#VerifyCodeFragment");

        String code = LoginEndpoints.SMS_CODES.get(PHONE);
        // Picks a code sure to be wrong: 000000, unless that is the real code, in which case
        // 111111.
        type(codeScreen, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(MyAccountManager.getInstance().isLogin());
        // A refused code empties the field.
        assertEquals("", ((TextView) view(codeScreen, R.id.code_et)).getText().toString());

        TextView resend = (TextView) view(codeScreen, R.id.resend_btn);
        // Runs only what is due at the scheduler's current time, without moving the clock, which
        // is enough to show the first countdown text.
        LoginTestEnv.TIMER.triggerActions();
        assertEquals("59秒后重新发送", resend.getText().toString());
        click(codeScreen, R.id.resend_btn);
        // The click during the countdown sent nothing, so the server's code for the number is
        // unchanged.
        assertEquals("the button waits out its countdown", code, LoginEndpoints.SMS_CODES.get(PHONE));
        // Sixty seconds run the countdown out, and the button offers to send again.
        LoginTestEnv.TIMER.advanceTimeBy(60, TimeUnit.SECONDS);
        assertEquals("重新发送", resend.getText().toString());
        click(codeScreen, R.id.resend_btn);
        type(codeScreen, R.id.code_et, LoginEndpoints.SMS_CODES.get(PHONE));
        assertTrue("the resent code logs in", MyAccountManager.getInstance().isLogin());
    }
}
