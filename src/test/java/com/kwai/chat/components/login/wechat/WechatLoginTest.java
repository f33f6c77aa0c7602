/*
 * Tests WechatLogin's handling of WeChat's auth replies. Replies are built with the SDK's own
 * MMessageActV2 channel and delivered by creating BaseWxEntryActivity from the intent that send
 * started. With WeChat not installed, login fails with -4 and a later reply changes nothing; once
 * login is set as the event handler, user cancel becomes a cancel, auth denied failure -1 and
 * unsupported failure -5, while a reply for another transaction is ignored.
 */
package com.kwai.chat.components.login.wechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.chat.components.login.RecordingLoginListener;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WechatLoginTest {

    /** WeChat returning an auth reply to the app's entry activity, built with the SDK's own channel. */
    private static BaseWxEntryActivity replyFromWechat(int errCode, String code, String transaction) {
        // The reply is written into a Bundle by the SDK's own toBundle, so the entry activity
        // parses it as it would a real one.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.transaction = transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = BaseWxEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wxid";
        args.bundle = bundle;
        // Robolectric records the started intent instead of launching anything, which the next
        // line fetches for the entry activity.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Also puts the token under wx_token_key in the captured intent before the entry activity
        // is created from it.
        intent.putExtra("wx_token_key", args.token);
        return Robolectric.buildActivity(BaseWxEntryActivity.class, intent).create().get();
    }

    @Test
    public void cancelDenialAndFailureFromWechatAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingLoginListener listener = new RecordingLoginListener();
        WechatLogin login = new WechatLogin(activity, "wxid");

        // WeChat is not installed: the request is not sent, the login fails and no handler waits
        // for a reply
        login.login(listener);
        replyFromWechat(BaseResp.ErrCode.ERR_OK, "early", "login");
        assertEquals(Arrays.asList("failed wechat -4"), listener.events);

        // as when WeChat takes the request
        WechatAPI.setIWXAPIEventHandler(login);
        replyFromWechat(BaseResp.ErrCode.ERR_USER_CANCEL, null, "login");
        replyFromWechat(BaseResp.ErrCode.ERR_AUTH_DENIED, null, "login");
        // Carries ERR_OK and a code, yet gives no success event because its transaction is not
        // "login".
        replyFromWechat(BaseResp.ErrCode.ERR_OK, "other", "share");
        replyFromWechat(BaseResp.ErrCode.ERR_UNSUPPORT, null, "login");
        assertEquals(Arrays.asList("failed wechat -4", "cancelled wechat 0", "failed wechat -1", "failed wechat -5"),
                listener.events);
    }
}
