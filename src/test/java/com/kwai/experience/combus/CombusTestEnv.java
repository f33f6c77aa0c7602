/*
 * Shared set-up that puts the app's global state where the app's start would leave it in a fresh
 * process. init drops the old AppVisibleInitManager singleton, then sets the global context, the
 * main-process flag and the app config. initWithServer adds the testing server environment on
 * loopback and starts the HTTP API server on a fixed port. dropSingleton and clearStatic reset
 * static fields by reflection, so each test builds its own instances.
 */
package com.kwai.experience.combus;

import android.app.Application;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.base.AppConfig;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.experience.combus.debug.ServerEnvironmentTypeEnum;
import com.kwai.experience.liveshow.LiveShowConst;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import apiserver.ApiServer;

/**
 * What the app's start does before these classes run: the global context, and the testing server
 * environment on this machine with the HTTP API stand-in serving it.
 */
public final class CombusTestEnv {
    private CombusTestEnv() {
    }

    public static Application init() {
        // Dropped before the globals are set again, so no instance from an earlier test is still
        // registered on the event bus.
        dropSingleton(AppVisibleInitManager.class);
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        GlobalData.setMainProcess(true);
        AppConfig.init(LiveShowConst.APP_NAME, LiveShowConst.APP_PACKAGE_NAME);
        return app;
    }

    public static Application initWithServer() throws IOException {
        Application app = init();
        ServerEnvironmentManager.switchServerEnvironment(ServerEnvironmentTypeEnum.ENVIRONMENT_TYPE_TESTING, "127.0.0.1");
        ApiServer.start(9300);
        ApiServer.reset();
        return app;
    }

    /**
     * As in a new process: the singleton (sInstance) that an earlier test made is let go and no
     * longer listens on the event bus.
     */
    public static void dropSingleton(Class<?> type) {
        try {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            // The old instance is taken off the event bus before its field is cleared, or it would
            // keep receiving events next to the new one.
            EventBusProxy.unregister(field.get(null));
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A class without an sInstance field fails the calling test at once instead of
            // throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Clears a static field, such as a singleton's sInstance: as in a new process. */
    public static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
