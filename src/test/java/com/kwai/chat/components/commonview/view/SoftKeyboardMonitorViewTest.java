/*
 * Simulates the soft keyboard by calling onSizeChanged on SoftKeyboardMonitorView with heights
 * taken from the free screen space, and checks the visibility events, the kept keyboard height in
 * the view, in its static getter and in the stored preference. A second step shows that a height
 * well past the default is reported but not kept, and a last step checks that the monitor's own
 * window resizes for the keyboard.
 */
package com.kwai.chat.components.commonview.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.commonview.R;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoftKeyboardMonitorViewTest {

    @Test
    public void keyboardShowAndHideAreReportedAndItsHeightKept() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoftKeyboardMonitorView monitor = new SoftKeyboardMonitorView(activity);
        final List<String> events = new ArrayList<>();
        monitor.setSoftKeyboardChangeListener(new SoftKeyboardMonitorView.SoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyboardVisibilityChange(boolean isShowing, int keyboardHeight) {
                events.add(isShowing + " " + keyboardHeight);
            }
        });
        // The keyboard-free height: the real screen height less the status bar, and less the
        // navigation bar only when one exists and is shown.
        int available = AndroidUtils.getRealScreenHeight(app) - AndroidUtils.getStatusBarHeight(app)
                - (AndroidUtils.hasNavBar(app) && AndroidUtils.isNavigationBarShown(activity)
                ? AndroidUtils.getNavigationBarHeight(app) : 0);
        // Kept within 20 pixels of the default height, so the monitor treats it as a normal
        // keyboard and stores it.
        int keyboard = app.getResources().getDimensionPixelSize(R.dimen.keyboard_default_height) + 20;

        // the monitor window's height follows the room left above the keyboard
        monitor.onSizeChanged(0, available, 0, 0);
        // Shrinking by the keyboard height reports "true" with that height, and growing back
        // reports "false 0".
        monitor.onSizeChanged(0, available - keyboard, 0, available);
        monitor.onSizeChanged(0, available, 0, available - keyboard);

        assertEquals(Arrays.asList("true " + keyboard, "false 0"), events);
        assertEquals(keyboard, monitor.getTempKeyboardHeight());
        assertEquals(keyboard, SoftKeyboardMonitorView.getSoftKeyboardHeight());
        assertEquals(keyboard, PreferenceUtils.getDefaultInt(app, "pref_s_key_keboard_height", 0));

        // a height far from the default one is reported but not kept
        int odd = keyboard + app.getResources().getDimensionPixelSize(R.dimen.keyboard_min_height);
        monitor.onSizeChanged(0, available - odd, 0, available);
        assertEquals("true " + odd, events.get(2));
        assertEquals(keyboard, SoftKeyboardMonitorView.getSoftKeyboardHeight());

        // its window is resized by the keyboard, whatever the activity's own mode
        monitor.attach();
        // Masking with SOFT_INPUT_MASK_ADJUST keeps only the adjust bits, so the state bits in
        // softInputMode cannot affect the check.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST
                & ((WindowManager.LayoutParams) monitor.getLayoutParams()).softInputMode);
        monitor.detach();
    }
}
