/*
 * Checks two AppBizUtils helpers against Robolectric shadows: a toast requested from a background
 * thread and a toast shown when no network is active. GlobalData is initialised with the test
 * application before each test.
 */
package com.kwai.chat.components.appbiz.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.kwai.chat.components.clogic.data.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBizUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
    }

    @Test
    public void toastFromBackgroundThreadIsShownOnTheUiThread() throws Exception {
        Thread thread = new Thread(() -> AppBizUtils.showToastShort("saved"));
        thread.start();
        // join() makes sure the request has been made before the checks below.
        thread.join();
        // No toast has been shown yet, so the request was posted to the main looper instead of
        // being shown on the calling thread.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Running the main looper's pending work shows the posted toast.
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingNetworkIsReportedWithAToast() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for having no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppBizUtils.checkHasNetworkAndShowToast());
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }
}
