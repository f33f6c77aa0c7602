/*
 * Checks that an APK carrying no channel resolves its release channel to "DEBUG", that this
 * overrides and rewrites a channel saved in default preferences, and that both channel managers
 * then report debug.
 */
package com.kwai.chat.components.appbiz.release;

import android.app.Application;
import android.preference.PreferenceManager;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.CombusTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReleaseChannelTest {

    @Test
    public void unchannelledApkIsDebugAndOverridesTheSavedChannel() throws Exception {
        // Clearing the cached value forces the next call to resolve the channel again, after the
        // preference below has been written.
        CombusTestEnv.clearStatic(V2ReleaseChannelManager.class, "sReleaseChannel"); // read once per process
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        // commit() writes synchronously, so the saved "store" channel is in place before the
        // manager reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_release_channel", "store").commit();

        assertEquals("DEBUG", V2ReleaseChannelManager.getReleaseChannel());
        assertTrue(V2ReleaseChannelManager.isDebug());
        // The saved preference has been overwritten with "DEBUG", not left as "store".
        assertEquals("DEBUG", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_release_channel", null));
        assertTrue(ReleaseChannelManager.isDebug());
    }
}
