/*
 * Checks fast double-click suppression on Robolectric's controllable clock, both through the
 * listener base class and through the aspect woven around methods annotated with
 * AvoidFastDoubleClick. Each test counts accepted clicks in the clicks field. JUnit makes a new
 * instance for every test, so the count starts at zero each time.
 */
package com.kwai.chat.components.appbiz.click;

import android.app.Application;
import android.view.View;

import com.kwai.chat.components.hugo.appbiz.annotation.AvoidFastDoubleClick;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvoidFastDoubleClickTest {
    /**
     * Counts accepted clicks for both the anonymous listeners and onAnnotatedClick.
     */
    private int clicks;

    @AvoidFastDoubleClick(intervalMillis = 1000)
    void onAnnotatedClick() {
        clicks++;
    }

    @Before
    public void setUp() {
        // Moves the clock well away from its start, so the first click of each test cannot fall
        // inside an interval measured from time zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    @Test
    public void listenerIgnoresClicksWithin500Millis() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new AvoidFastDoubleClickViewOnClickListener() {
            @Override
            public void onAvoidFastDoubleClick(View v) {
                clicks++;
            }
        });
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        view.performClick();
        // Clicks at 0, 300 and 600 ms: the first counts and the second is 300 ms after it, so it
        // is dropped. The third is 600 ms after the last accepted click and counts, giving 2. The
        // window is measured from the last accepted click, not the last attempt.
        assertEquals(2, clicks);
    }

    @Test
    public void anotherControlRespondsWithin500Millis() {
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        View.OnClickListener listener = new AvoidFastDoubleClickViewOnClickListener() {
            @Override
            public void onAvoidFastDoubleClick(View v) {
                clicks++;
            }
        };
        first.setOnClickListener(listener);
        second.setOnClickListener(listener);
        first.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        second.performClick();
        // One listener object on two views: clicks 100 ms apart on different views both count, so
        // the guard does not block a second control.
        assertEquals(2, clicks);
    }

    @Test
    public void wovenAspectGuardsAnnotatedMethodsWithTheirInterval() {
        onAnnotatedClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        onAnnotatedClick();
        // Calls at 0 and 600 ms with a 1000 ms interval: only the first runs.
        assertEquals(1, clicks);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        onAnnotatedClick();
        // At 1100 ms the call runs although it is only 500 ms after the dropped call, because the
        // interval counts from the accepted call at 0.
        assertEquals(2, clicks);
    }
}
