package com.kwai.chat.components.utils;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceUtilsTest {
    @Test
    public void defaultPreferencesRoundTripAndRemove() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(PreferenceUtils.getDefaultString(context, "s", null));
        PreferenceUtils.setDefaultString(context, "s", "v");
        PreferenceUtils.setDefaultBoolean(context, "b", true);
        PreferenceUtils.setDefaultInt(context, "i", 3);
        PreferenceUtils.setDefaultLong(context, "l", 4L);
        assertEquals("v", PreferenceUtils.getDefaultString(context, "s", null));
        assertTrue(PreferenceUtils.getDefaultBoolean(context, "b", false));
        assertEquals(3, PreferenceUtils.getDefaultInt(context, "i", 0));
        assertEquals(4L, PreferenceUtils.getDefaultLong(context, "l", 0L));

        PreferenceUtils.removeDefaultPreference(context, "s");
        assertFalse(PreferenceUtils.hasDefaultKey(context, "s"));
        assertTrue(PreferenceUtils.hasDefaultKey(context, "b"));
    }
}
