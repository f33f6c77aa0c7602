/*
 * Tests the third-party login entries on LoginActivity: Kwai, QQ and WeChat. Each test installs a
 * client package in the shadow package manager, starts the screen and clicks the entry. It then
 * plays the client's answer back: a KwaiHandlerActivity built with result extras, an activity
 * result for QQ, or an intent sent through the WeChat SDK's channel to WXEntryActivity. A
 * successful answer sends the client's code or token to the login server. assertLoggedInAs then
 * checks that the server saw that account and that the app logged in as a new user.
 */
package com.kwai.experience.combus.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;

import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.login.kwai.KwaiHandlerActivity;
import com.kwai.experience.liveshow.wxapi.WXEntryActivity;
import com.kwai.opensdk.KwaiAPIFactory;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import apiserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {

    private Application mApp;
    /**
     * Kept so that clickAndComeBackWithNoAnswer can pause and resume the same screen.
     */
    private ActivityController<LoginActivity> mController;
    private LoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mApp = LoginTestEnv.init();
    }

    @After
    public void tearDown() {
        LoginTestEnv.reset();
    }

    /** An app on the device that answers the action. */
    private void install(String packageName, String action, Signature signature) {
        ShadowPackageManager packages = shadowOf(mApp.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the WeChat install passes a signature; the others install an unsigned package.
        info.signatures = signature == null ? null : new Signature[]{signature};
        packages.installPackage(info);
        // With an action, the package also gets an activity whose filter matches it, so an intent
        // for that action resolves to the app.
        if (action != null) {
            android.content.ComponentName answer = new android.content.ComponentName(packageName, packageName + ".Answer");
            packages.addActivityIfNotPresent(answer);
            packages.addIntentFilterForActivity(answer, new IntentFilter(action));
        }
    }

    /**
     * Entry visibility is set when the screen is created, so a test installs the app first and
     * then builds a new screen.
     */
    private void startLoginScreen() {
        mController = Robolectric.buildActivity(LoginActivity.class).setup();
        mActivity = mController.get();
    }

    private void assertLoggedInAs(String account) {
        LoginTestEnv.idle();
        // USERS keys the account by login type and code or token, as in episode_kwai:kwai-code;
        // null means the server never got the login.
        Long userId = LoginEndpoints.USERS.get(account);
        assertNotNull(account + " reached the login server", userId);
        assertTrue(MyAccountManager.getInstance().isLogin());
        assertEquals((long) userId, MyAccountManager.getInstance().getUserId());
        // The account is new to the server, so the login goes on to the profile form.
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("FillProfileFragment"));
    }

    @Test
    public void kwaiLoginGoesThroughTheKwaiAppAndTheLoginServer() {
        startLoginScreen();
        assertEquals("no Kwai app, no Kwai entry", View.GONE, mActivity.findViewById(R.id.kwai_tv).getVisibility());

        install("com.smile.gifmaker", KwaiAPIFactory.ACTION_LOGIN, null);
        startLoginScreen();
        View kwai = mActivity.findViewById(R.id.kwai_tv);
        assertEquals(View.VISIBLE, kwai.getVisibility());

        kwai.performClick();
        // Robolectric only records the started intent, so the test plays the client's side itself.
        assertEquals(KwaiAPIFactory.ACTION_LOGIN, shadowOf(mActivity).getNextStartedActivity().getAction());
        // the Kwai app refuses (error 109): the login fails with its message
        Robolectric.buildActivity(KwaiHandlerActivity.class, new Intent()
                .putExtra(KwaiAPIFactory.EXTRA_ERROR_CODE, 109)).setup();
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(MyAccountManager.getInstance().isLogin());

        // back from the Kwai app with no answer: after 200 ms the login counts as cancelled
        clickAndComeBackWithNoAnswer(kwai);

        kwai.performClick();
        // This answer carries a code: the handler finishes and the code goes on to the login
        // server.
        KwaiHandlerActivity handler = Robolectric.buildActivity(KwaiHandlerActivity.class, new Intent()
                .putExtra(KwaiAPIFactory.EXTRA_ERROR_CODE, 1)
                .putExtra(KwaiAPIFactory.EXTRA_CODE, "kwai-code")).setup().get();
        assertTrue(handler.isFinishing());
        assertLoggedInAs("episode_kwai:kwai-code");
    }

    @Test
    public void aRetryAfterAFailedServerLoginCanStillBeCancelled() {
        install("com.smile.gifmaker", KwaiAPIFactory.ACTION_LOGIN, null);
        startLoginScreen();
        View kwai = mActivity.findViewById(R.id.kwai_tv);
        // With the server stopped, the code from the client fails at the server and the account
        // stays logged out.
        ApiServer.stop(); // the login server can't be reached
        kwai.performClick();
        Robolectric.buildActivity(KwaiHandlerActivity.class, new Intent()
                .putExtra(KwaiAPIFactory.EXTRA_ERROR_CODE, 1)
                .putExtra(KwaiAPIFactory.EXTRA_CODE, "kwai-code")).setup();
        LoginTestEnv.idle();
        assertFalse(MyAccountManager.getInstance().isLogin());

        // tried again, and back from the Kwai app with no answer
        clickAndComeBackWithNoAnswer(kwai);
    }

    /** Starts a login with the entry, comes back with no answer and checks the wait ends as a cancel. */
    private void clickAndComeBackWithNoAnswer(View entry) {
        entry.performClick();
        // The waiting dialog the click shows; its dismissal is the sign that the login was
        // cancelled.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Pausing then resuming is how the screen sees the return from the client. The 200 ms idle
        // runs the delayed task that ends the wait.
        mController.pause().resume();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(waiting.isShowing());
    }

    @Test
    public void qqLoginEndsWithTheQqClientsResult() {
        install("com.tencent.mobileqq", Tencent.ACTION_LOGIN, null);
        startLoginScreen();
        mActivity.findViewById(R.id.qq_tv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Tencent.ACTION_LOGIN, request.intent.getAction());

        // The QQ answer is an activity result carrying a JSON response. With this ret and access
        // token, the token goes to the login server.
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0,\"access_token\":\"qq-token\"}"));
        assertLoggedInAs("episode_qq:qq-token");
    }

    @Test
    public void wechatLoginEndsInTheWechatEntryActivity() throws Exception {
        // WeChat on the device, signed as the SDK checks
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        install("com.tencent.mm", null, new Signature((String) signature.get(null)));
        startLoginScreen();
        mActivity.findViewById(R.id.wechat_tv).performClick();
        // The WeChat start goes through the application context, so the app's shadow records it,
        // not the activity's.
        assertEquals("com.tencent.mm", shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());

        // WeChat answers the app's WXEntryActivity with the auth code, through the SDK's channel
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code";
        resp.transaction = "login";
        Bundle bundle = new Bundle();
        // toBundle writes the response in the form the SDK's entry side reads back.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = mApp.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(mApp, args);
        // send only starts an intent for the target class. Robolectric records it, so the test
        // fetches it and builds WXEntryActivity from it.
        Intent answer = shadowOf(mApp).getNextStartedActivity();
        answer.putExtra("wx_token_key", args.token);
        // The entry activity finishes at once after handing the code on.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
        assertLoggedInAs("episode_wechat:wx-code");
    }
}
