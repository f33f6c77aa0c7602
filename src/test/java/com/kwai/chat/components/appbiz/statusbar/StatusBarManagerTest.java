/*
 * Drives StatusBarManager on a real Robolectric activity window. It checks the translucent-status
 * window flag and the light-status-bar system UI flag as colour and dark mode are set and then
 * switched off.
 */
package com.kwai.chat.components.appbiz.statusbar;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusBarManagerTest {

    @Test
    public void colorsStatusBarAndSwitchesDarkIcons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();

        StatusBarManager.setStatusBarWithColorAndDarkMode(activity, android.R.color.white, true);
        assertTrue(StatusBarManager.enableTranslucentStatus());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        // assertEquals on the whole value means the light-status-bar flag, which gives dark icons,
        // is the only visibility flag set.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());

        StatusBarManager.setStatusBarDarkMode(activity, false);
        // SYSTEM_UI_FLAG_VISIBLE is 0, so turning dark mode off must clear every visibility flag,
        // not just the light-status-bar one.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        StatusBarManager.setTranslucentStatus(activity, false);
        // The masked flag is 0, so translucent status has been cleared from the window attributes.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
