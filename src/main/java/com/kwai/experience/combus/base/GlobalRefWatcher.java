/*
 * Keeps the single LeakCanary RefWatcher installed by init and hands it out through getRefWatcher.
 */
package com.kwai.experience.combus.base;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * Holds the app's LeakCanary watcher. It stays null until init runs (debug builds only), so
 * callers check for null.
 */
public class GlobalRefWatcher {
    private static volatile RefWatcher sRefWatcher;

    /**
     * Installs once; a second call keeps the first watcher.
     */
    public static synchronized void init(Application application) {
        // LeakCanary's analysis runs in its own process. Install is skipped there, so the watcher
        // stays null in that process.
        if (sRefWatcher == null && !LeakCanary.isInAnalyzerProcess(application)) {
            sRefWatcher = LeakCanary.install(application);
        }
    }

    public static RefWatcher getRefWatcher() {
        return sRefWatcher;
    }
}
