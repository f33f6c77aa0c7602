/*
 * Tests sharing to QQ and QZone through QQProxy. shareQQ or shareQZone, called on a caller
 * activity, starts QQProxy; the share helper checks that intent and creates the proxy from it.
 * During its creation the proxy starts a for-result request to QQ with the WebInfo fields as
 * extras. It stays open until any result comes back, then finishes.
 */
package com.kwai.chat.components.myshare.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.chat.components.myshare.base.data.WebInfo;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQProxyTest {

    /** Starts the share through QQProxy as a caller does and returns the request handed to QQ. */
    private static QQProxy share(boolean toQZone, WebInfo info) {
        // Only create() is run, so the request to QQ must already be started during onCreate.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (toQZone) {
            // "100" and "app" come back as the appid and appName extras of the request.
            QQProxy.shareQZone(info, caller, "100", "app");
        } else {
            QQProxy.shareQQ(info, caller, "100", "app");
        }
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(QQProxy.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(QQProxy.class, started).create().get();
    }

    @Test
    public void webPageGoesToQQAndTheProxyCloses() {
        QQProxy proxy = share(false, new WebInfo("title", "summary", "http://example.com/page", "http://example.com/icon.png"));

        ShadowActivity.IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, request.intent.getAction());
        // A QQ share uses request code 10103 and a QZone share 10104.
        assertEquals(10103, request.requestCode);
        Bundle params = request.intent.getExtras();
        // req_type is 1 for this web-page share, and each WebInfo field is copied into its own
        // extra.
        assertEquals(1, params.getInt("req_type"));
        assertEquals("title", params.getString("title"));
        assertEquals("summary", params.getString("summary"));
        assertEquals("http://example.com/page", params.getString("targetUrl"));
        assertEquals("http://example.com/icon.png", params.getString("imageUrl"));
        assertEquals("app", params.getString("appName"));
        assertEquals("100", params.getString("appid"));
        // The proxy stays open while it waits for QQ's answer.
        assertFalse(proxy.isFinishing());

        // A successful response with ret 0 makes the proxy finish.
        shadowOf(proxy).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void qzoneGetsLocalIconPathWithoutScheme() {
        QQProxy proxy = share(true, new WebInfo("t", "s", "http://example.com/page", "file:///data/icon.png"));

        ShadowActivity.IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(10104, request.requestCode);
        assertEquals(Arrays.asList("/data/icon.png"), request.intent.getStringArrayListExtra("imageUrl"));

        // A canceled result with no data finishes the proxy as well.
        shadowOf(proxy).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(proxy.isFinishing());
    }
}
