/*
 * As a Robolectric TestEnvironmentLifecyclePlugin, onSetupApplicationState runs during environment
 * setup, so SoLoader is already in test mode when application code first loads native libraries.
 */
package com.kwai.experience.liveshow.host;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part before the app is created: the JVM has no APK native library folder, so SoLoader
 * (which Fresco starts) is put in its test mode, where Java's own library loading is used.
 */
public class NativeLibrariesHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
