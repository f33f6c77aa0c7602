/*
 * Opens KsInteractionActivity with an intent that carries no ad and expects the page to finish
 * itself during setup. As in the SDK test, a local server is started and the SDK initialised
 * before each test, and the server is stopped after it.
 */
package com.kwad.sdk.page;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.kwad.sdk.AdTestSupport;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class KsInteractionActivityTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        KsAdSDK.init(app, new SdkConfig.Builder().appId("90023").appName("app").debug(false).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPageWithoutItsAdJustCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KsInteractionActivity.class);
        // setup() runs the activity through create, start and resume, so isFinishing() is only
        // true if finish() was called during one of those steps.
        KsInteractionActivity page = Robolectric.buildActivity(KsInteractionActivity.class, intent).setup().get();
        assertTrue(page.isFinishing());
    }
}
