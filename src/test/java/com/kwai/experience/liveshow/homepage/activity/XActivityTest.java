/*
 * Tests XActivity's list rows. Row 0 and row 3 show channel and phone information as toasts. Row 1
 * switches to the testing server environment, keeping the stored IP even when the process started
 * in production, and posts a ServerEnvironmentChangeEvent on every click. The bus listener is
 * always unregistered in a finally block, so it does not outlive the test.
 */
package com.kwai.experience.liveshow.homepage.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.experience.combus.debug.ServerEnvironmentTypeEnum;
import com.kwai.experience.combus.debug.event.ServerEnvironmentChangeEvent;
import com.kwai.experience.combus.ui.titlebar.TitleBarStyleC;
import com.kwai.experience.liveshow.R;
import com.kwai.experience.liveshow.TestLiveShowApp;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class XActivityTest {

    public static class EnvListener {
        /**
         * Every event delivered through the bus is added here in arrival order, so the test can
         * count them.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ServerEnvironmentChangeEvent event) {
            events.add(event);
        }
    }

    private static void clickRow(XActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measuring and laying out the list at 1080 by 1920 makes the RecyclerView create its
        // rows; without this, getChildAt would return null. The row argument is a child index
        // among the rows laid out, not an adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(row).performClick();
        // Runs whatever the click posts to the main thread, such as a toast or an event, before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowChannelAndPhoneInfo() {
        XActivity activity = Robolectric.buildActivity(XActivity.class).setup().get();
        assertEquals("X - test", ((TitleBarStyleC) activity.findViewById(R.id.title_bar)).getTitleView().getText().toString());
        clickRow(activity, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("APK Channel: "));
        clickRow(activity, 3);
        // Only the fixed prefixes are compared, because channel and model values depend on the
        // build and the emulated device.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("手机型号:"));
    }

    @Test
    public void testingRowKeepsTheStoredIpAfterProductionAndTellsTheLink() {
        XActivity activity = Robolectric.buildActivity(XActivity.class).setup().get();
        EnvListener listener = new EnvListener();
        EventBusProxy.register(listener);
        try {
            // The first click is made with the process already in testing mode, using the IP that
            // TestLiveShowApp committed.
            clickRow(activity, 1);
            assertTrue(ServerEnvironmentManager.isTestingEnvironment());
            assertEquals("127.0.0.1", ServerEnvironmentManager.getServerEnvironmentIp());
            // a process that started in production holds no IP: the stored one is kept all the same
            TestLiveShowApp.setStatic(ServerEnvironmentManager.class, "sServerEnvironmentType",
                    (int) ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_PRODUCTION);
            TestLiveShowApp.setStatic(ServerEnvironmentManager.class, "sServerEnvironmentIp", "");
            clickRow(activity, 1);
            assertEquals("127.0.0.1", ServerEnvironmentManager.getServerEnvironmentIp());
            // One event per click, so two clicks give two events.
            assertEquals(2, listener.events.size());
        } finally {
            EventBusProxy.unregister(listener);
        }
    }
}
