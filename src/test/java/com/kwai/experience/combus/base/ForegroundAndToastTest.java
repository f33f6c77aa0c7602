package com.kwai.experience.combus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.kwai.experience.combus.CombusTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAndToastTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = CombusTestEnv.init();
    }

    @After
    public void tearDown() throws Exception {
        Field instance = MyAppForegroundStatusTracker.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(mApp.getPackageName(), Process.myPid(), null);
        info.importance = importance;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void foregroundChangesAreReportedAndLifecycleIsForwarded() {
        List<String> changes = new ArrayList<>();
        List<Activity> resumed = new ArrayList<>();
        MyAppForegroundStatusTracker tracker = MyAppForegroundStatusTracker.getInstance(mApp)
                .registerForegroundChangeListener((fg, duration) -> changes.add(fg + (fg ? "" : ":" + (duration >= 0))))
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity a, Bundle b) { }
                    public void onActivityStarted(Activity a) { }
                    public void onActivityResumed(Activity a) { resumed.add(a); }
                    public void onActivityPaused(Activity a) { }
                    public void onActivityStopped(Activity a) { }
                    public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                    public void onActivityDestroyed(Activity a) { }
                });
        mApp.registerActivityLifecycleCallbacks(tracker);

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), tracker.getCurrentForegroundActivityUntilStop());
        assertEquals(Collections.singletonList(controller.get()), resumed);

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        assertEquals(java.util.Arrays.asList("true", "false:true"), changes);
        assertEquals(null, tracker.getCurrentForegroundActivityUntilStop());
    }

    @Test
    public void toastShowsOnlyForRegisteredCodes() {
        MyToastManager toasts = MyToastManager.getInstance();
        toasts.addActivityUniqueCode(11);
        toasts.showToastShort(12, "dropped");
        assertEquals(0, ShadowToast.shownToastCount());
        toasts.showToastShort(11, "shown");
        assertTrue(ShadowToast.showedToast("shown"));
        toasts.removeActivityUniqueCode(11);
    }
}
