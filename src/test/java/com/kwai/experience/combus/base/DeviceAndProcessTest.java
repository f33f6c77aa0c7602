/*
 * Checks the soft device id built from ANDROID_ID and how AppProcessType classifies the current
 * process by its name. setUp clears DeviceIdManager's cached sSoftDeviceId so each test builds the
 * id anew. runAs sets the process list that the Robolectric ActivityManager shadow reports, with
 * the current pid under a chosen name.
 */
package com.kwai.experience.combus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.kwai.experience.combus.CombusTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceAndProcessTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = CombusTestEnv.init();
        CombusTestEnv.clearStatic(DeviceIdManager.class, "sSoftDeviceId");
    }

    @Test
    public void softDeviceIdIsBuiltFromAndroidIdAndKept() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        String did = DeviceIdManager.getSoftDeviceId();
        // The id is "ANDROID_", the android id, "_" and at least one further character.
        assertTrue(did, did.matches("ANDROID_0123456789abcdef_.+"));
        assertEquals(did, PreferenceManager.getDefaultSharedPreferences(mApp).getString("soft_did", null));
        // Saved under "soft_did" in the default preferences, and the second call returns the same
        // value.
        assertEquals(did, DeviceIdManager.getSoftDeviceId());
    }

    @Test
    public void knownBadAndroidIdGivesRandomHexId() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String did = DeviceIdManager.getSoftDeviceId();
        // This android id is not used; its place takes 16 hex digits with the first one from 1 to
        // 7.
        assertTrue(did, did.matches("ANDROID_[1-7][0-9a-f]{15}_.+"));
    }

    private void runAs(String processName) {
        // Only one running process is listed, with the current pid, so AppProcessType can find its
        // name only under this entry.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void processTypeFollowsProcessName() {
        runAs(mApp.getPackageName());
        assertTrue(new AppProcessType(mApp).isMainProcess());
        runAs(mApp.getPackageName() + ":link");
        AppProcessType link = new AppProcessType(mApp);
        assertTrue(link.isLinkProcess());
        assertFalse(link.isMainProcess());
        runAs(mApp.getPackageName() + ":other");
        // A name after ":" other than "link" counts as unknown.
        assertTrue(new AppProcessType(mApp).isUnknownProcess());
        // Checked on a name alone, without the process list.
        assertTrue(AppProcessType.isGamePlayerProcess(mApp.getPackageName() + ":gameplayer"));
    }
}
