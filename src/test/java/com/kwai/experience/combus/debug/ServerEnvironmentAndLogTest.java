/*
 * Checks how switching the server environment rewrites named addresses and link ports, and how log
 * files of days not kept are removed. The environment is global and saved in preferences, so
 * tearDown always switches back to testing for the next test. The log test creates files in both
 * log folders, then passes the list of days to keep.
 */
package com.kwai.experience.combus.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.debug.event.ServerEnvironmentChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerEnvironmentAndLogTest {
    /**
     * Counts change events only while this test is registered.
     */
    private int mChanges;

    @Subscribe
    public void onEvent(ServerEnvironmentChangeEvent event) {
        mChanges++;
    }

    @After
    public void tearDown() {
        // The switch persists across tests, so the testing environment with the loopback IP is
        // restored each time.
        ServerEnvironmentManager.switchServerEnvironment(ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_TESTING, "127.0.0.1");
    }

    @Test
    public void everyNamedAddressResolvesToTheEnvironmentIpOutsideProduction() {
        Application app = CombusTestEnv.init();
        EventBusProxy.register(this);
        ServerEnvironmentManager.switchServerEnvironment(ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_TESTING, "127.0.0.1");
        // Unregistering right after the first switch limits the count to that one change.
        EventBusProxy.unregister(this);
        assertEquals(1, mChanges);
        // The testing type is saved as the int 2 under this preference key.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_key_server_environment_type", 0));
        assertTrue(ServerEnvironmentManager.isGeneralizedStaging());
        // Outside production the host of a named address is replaced by the environment IP. An
        // http address keeps its port 9300, while an https one becomes plain http with no port.
        assertEquals("http://127.0.0.1:9300", ServerEnvironmentManager.getServerAddress("http://10.60.255.16:9300"));
        assertEquals("http://127.0.0.1/", ServerEnvironmentManager.getServerAddress("https://id.example/"));
        KwaiLinkDefaultServerInfo info = ServerEnvironmentManager.getKwaiLinkDefaultServerInfo();
        // These non-production link ports differ from the production set checked below.
        assertArrayEquals(new int[]{6443, 6080, 13322}, info.getPortArray());
        assertEquals("127.0.0.1", info.getDefaultBackupIpServerProfileList().get(0).getServerIP());

        ServerEnvironmentManager.switchServerEnvironment(ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_PRODUCTION, "");
        assertTrue(ServerEnvironmentManager.isProductionEnvironment());
        assertEquals("https://id.example/", ServerEnvironmentManager.getServerAddress("https://id.example/"));
        assertArrayEquals(new int[]{443, 80, 14000}, ServerEnvironmentManager.getKwaiLinkDefaultServerInfo().getPortArray());

        // An unknown type number such as 7 ends up as production.
        ServerEnvironmentManager.switchServerEnvironment(7, "10.0.0.1");
        assertTrue(ServerEnvironmentManager.isProductionEnvironment());
        // Even with an empty IP passed, development still maps addresses onto loopback.
        ServerEnvironmentManager.switchServerEnvironment(ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_DEVELOPMENT, "");
        assertEquals("http://127.0.0.1:9300", ServerEnvironmentManager.getServerAddress("http://10.60.255.16:9300"));
    }

    @Test
    public void logsOfDaysNotRetainedAreDeleted() throws Exception {
        CombusTestEnv.init();
        AppLog.initAsync("main");
        File kept = new File(AppLog.getLogSdcardDir(), "Liveshow_20261215.xlog");
        File old = new File(AppLog.getLogCacheDir(), "Liveshow_20261201.xlog");
        File other = new File(AppLog.getLogSdcardDir(), "Liveshow.mmap3");
        for (File file : new File[]{kept, old, other}) {
            assertTrue(file.createNewFile());
        }
        // Only xlog files whose day is in the list survive, in either folder. A file with no day
        // in its name, like the mmap3 one, is left alone.
        AppLog.cleanAllNonRetentionLogs(new int[]{20261214, 20261215});
        assertTrue(kept.exists());
        assertTrue(other.exists());
        assertFalse(old.exists());
    }
}
