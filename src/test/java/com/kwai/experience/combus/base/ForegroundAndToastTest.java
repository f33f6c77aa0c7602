/*
 * Checks the foreground tracker and the toast manager. The tracker is registered as the
 * application's lifecycle callbacks and decides foreground from the process importance set through
 * the ActivityManager shadow. It reports each change, with a duration, to registered listeners and
 * passes lifecycle calls on to other callbacks. A statistics proxy records the page calls made on
 * resume and pause. The toast manager shows a toast only for activity codes added to it.
 */
package com.kwai.experience.combus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.kwai.chat.components.statistics.IStatistics;
import com.kwai.chat.components.statistics.Statistics;
import com.kwai.experience.combus.CombusTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForegroundAndToastTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = CombusTestEnv.init();
    }

    @After
    public void tearDown() throws Exception {
        // Without clearing, the next test's getInstance would return this tracker with this test's
        // listeners still registered.
        CombusTestEnv.clearStatic(MyAppForegroundStatusTracker.class, "sInstance");
    }

    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(mApp.getPackageName(), Process.myPid(), null);
        // Importance is set before each lifecycle step, because the tracker reads it when that
        // step runs.
        info.importance = importance;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void foregroundChangesAreReportedAndPagesCounted() {
        List<String> changes = new ArrayList<>();
        List<String> pages = new ArrayList<>();
        int index = Statistics.addStatistics((IStatistics) Proxy.newProxyInstance(
                IStatistics.class.getClassLoader(), new Class<?>[]{IStatistics.class}, (proxy, method, args) -> {
                    // Only method names starting with "onPa" or "onRe" are kept, with the simple
                    // class name of their first argument, such as "onResume Activity".
                    if (method.getName().startsWith("onPa") || method.getName().startsWith("onRe")) {
                        pages.add(method.getName() + " " + args[0].getClass().getSimpleName());
                    }
                    return null;
                }));
        MyAppForegroundStatusTracker tracker = MyAppForegroundStatusTracker.getInstance(mApp)
                .registerForegroundChangeListener((fg, duration) -> changes.add(fg + (fg ? "" : ":" + (duration >= 0))))
                .registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        mApp.registerActivityLifecycleCallbacks(tracker);

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), tracker.getCurrentForegroundActivityUntilStop());
        assertEquals(Collections.singletonList("onResume Activity"), pages);

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        // One change to foreground on setup and one to background after stop, with no change for
        // the pause itself.
        assertEquals(Arrays.asList("true", "false:true"), changes);
        assertEquals(null, tracker.getCurrentForegroundActivityUntilStop());
        assertEquals(Arrays.asList("onResume Activity", "onPause Activity"), pages);
        Statistics.removeStatistics(index);
    }

    @Test
    public void timeBeforeTheScreenWentOffIsCountedOnce() {
        List<Long> durations = new ArrayList<>();
        MyAppForegroundStatusTracker tracker = MyAppForegroundStatusTracker.getInstance(mApp)
                .registerForegroundChangeListener((fg, duration) -> durations.add(duration));
        mApp.registerActivityLifecycleCallbacks(tracker);
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        // The clock moves 10 seconds before the screen goes off; idling the looper delivers the
        // broadcast to the tracker.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        assertEquals(2, durations.size());
        // 10000 ms divided by 1000 gives 10: the background report carries the 10 seconds before
        // the screen went off once, and the screen-off adds no listener call of its own.
        assertEquals("the 10 s in front, counted once", 10, durations.get(1) / 1000);
    }

    @Test
    public void toastShowsOnlyForRegisteredCodes() {
        MyToastManager toasts = MyToastManager.getInstance();
        toasts.addActivityUniqueCode(11);
        toasts.showToastShort(12, "dropped");
        // Code 12 was never added, so its toast is dropped without being shown.
        assertEquals(0, ShadowToast.shownToastCount());
        toasts.showToastShort(11, "shown");
        assertTrue(ShadowToast.showedToast("shown"));
        // Removed again because the manager is a singleton, so code 11 would otherwise stay
        // registered for later tests.
        toasts.removeActivityUniqueCode(11);
    }
}
