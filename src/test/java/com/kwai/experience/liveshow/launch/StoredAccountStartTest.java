/*
 * Starts the app with an account already in MyAccountManager's preference file and checks that the
 * launch logs that user in and completes the account init as well as the main init.
 */
package com.kwai.experience.liveshow.launch;

import android.content.Context;

import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.liveshow.TestLiveShowApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * StoredAccountApp replaces TestLiveShowApp here, so the stored account exists before the app's
 * startup reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoredAccountStartTest.StoredAccountApp.class)
public class StoredAccountStartTest {

    /** A device where an earlier run stored a logged-in account. */
    public static class StoredAccountApp extends TestLiveShowApp {
        @Override
        protected void beforeStart() {
            // commit writes synchronously, so the values are stored before the app's start code
            // runs.
            getSharedPreferences(key("PREF_FILE_NAME"), Context.MODE_PRIVATE).edit()
                    .putLong(key("PREF_KEY_USER_ID"), 7L)
                    .putString(key("PREF_KEY_SERVICE_TOKEN"), "service-token")
                    .putString(key("PREF_KEY_SSECURITY"), "security")
                    .commit();
        }

        /**
         * Reads MyAccountManager's private static key constants by reflection so file and key
         * names match its own; a missing field fails setup with an AssertionError.
         */
        private static String key(String name) {
            try {
                Field field = MyAccountManager.class.getDeclaredField(name);
                field.setAccessible(true);
                return (String) field.get(null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void storedAccountIsLoadedAtStartAndRaisesTheAccountInit() {
        assertTrue(AppLaunchInitManager.getInstance().isMainInitCompleted());
        assertTrue(MyAccountManager.getInstance().isLogin());
        assertEquals(7L, MyAccountManager.getInstance().getUserId());
        assertTrue(AppLaunchInitManager.getInstance().isAccountLoadInitCompleted());
    }
}
