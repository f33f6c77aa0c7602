/*
 * Reports each activity's resume and pause to Statistics, so every resume is followed by the pause
 * of the same activity. The other lifecycle callbacks do nothing.
 */
package com.kwai.experience.combus.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.chat.components.statistics.Statistics;

/**
 * The app's own handling of activity lifecycles, forwarded by MyAppForegroundStatusTracker: a
 * page view is counted for statistics from each resume to its pause.
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each call here is matched by the onPause below, which the platform delivers before
        // another activity of the app resumes.
        Statistics.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Statistics.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
