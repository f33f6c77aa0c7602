package com.kwai.experience.combus;

import android.app.Application;

import com.kwai.chat.components.clogic.data.GlobalData;

import org.robolectric.RuntimeEnvironment;


/**
 * What the app's start does before these classes run: the global context, and the testing server
 * environment on this machine with the HTTP API stand-in serving it.
 */
public final class CombusTestEnv {
    private CombusTestEnv() {
    }

    public static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        GlobalData.setMainProcess(true);
        return app;
    }
}
