/*
 * Checks how AppVersionInfoManager detects a version change across simulated process starts.
 * newProcess clears the cached singleton so that each getInstance behaves like a fresh start. The
 * first start stores the current version code in the default preferences and clears leftover
 * upgrade_info entries; the second start sees the stored code and reports no change.
 */
package com.kwai.experience.combus.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.kwai.experience.combus.CombusTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppVersionInfoManagerTest {

    /**
     * Clearing the static sInstance forces getInstance to build a new manager, as a new process
     * would.
     */
    private static AppVersionInfoManager newProcess() throws Exception {
        CombusTestEnv.clearStatic(AppVersionInfoManager.class, "sInstance");
        return AppVersionInfoManager.getInstance();
    }

    @Test
    public void newVersionIsStoredAndLeftoverUpgradeInfoCleared() throws Exception {
        Application app = CombusTestEnv.init();
        SharedPreferences upgradeInfo = app.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE);
        // A leftover entry that the version check is expected to clear.
        upgradeInfo.edit().putInt("versionCode", 1).commit();

        AppVersionInfoManager manager = newProcess();
        manager.checkVersionChangedForMainProcess();
        // No version code was stored yet, so the old code reads 0 and the build's code 1 counts as
        // a change.
        assertEquals(0, manager.getOldVersionCode());
        assertTrue(manager.isVersionChanged());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_key_version_code", 0));
        // upgrade_info is cleared in the background, so this polls every 20 ms for up to 1500
        // rounds, about 30 seconds.
        for (int i = 0; i < 1500 && !upgradeInfo.getAll().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(upgradeInfo.getAll().isEmpty());
        assertEquals("1.0.0", manager.getCurrentVersionName());

        // the next start of the same version sees no change
        manager = newProcess();
        manager.checkVersionChangedForMainProcess();
        assertEquals(1, manager.getOldVersionCode());
        assertEquals(false, manager.isVersionChanged());
    }
}
