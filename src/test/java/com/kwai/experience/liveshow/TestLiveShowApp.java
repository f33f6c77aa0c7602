package com.kwai.experience.liveshow;

import android.preference.PreferenceManager;

import com.kwai.chat.components.appbiz.click.FastDoubleClickJudgeManager;
import com.kwai.chat.components.clogic.service.BackToForegroundAutoStartService;
import com.kwai.experience.combus.AppVisibleInitManager;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.base.MyAppForegroundStatusTracker;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.experience.liveshow.launch.AppLaunchInitManager;

import java.lang.reflect.Field;

/**
 * The app as these tests start it: each test is a new process for the launch init and the account
 * (Robolectric keeps statics between tests), and the testing server environment on 127.0.0.1 is
 * set first, so that no test dials an address that the code names.
 */
public class TestLiveShowApp extends MyApplication {
    @Override
    public void onCreate() {
        CombusTestEnv.dropSingleton(AppLaunchInitManager.class);
        // Passes the current instance as the one to clear, so sInstance is read and then set to
        // null whenever it holds that same object.
        singleton(MyAccountManager.class, MyAccountManager.getInstance());
        CombusTestEnv.dropSingleton(AppVisibleInitManager.class);
        // The foreground tracker and the services' restart receiver are per process too.
        setStatic(MyAppForegroundStatusTracker.class, "sInstance", null);
        // Reaches the service's first declared nested class and resets its sInstance.
        setStatic(BackToForegroundAutoStartService.class.getDeclaredClasses()[0], "sInstance", null);
        // So is the last accepted tap of the double-tap filter (an earlier test's clock ran further).
        setStatic(FastDoubleClickJudgeManager.class, "sLastClickTime", 0L);
        // commit writes synchronously, so these values are stored before super.onCreate reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("pref_key_server_environment_type", 2)
                .putString("pref_key_server_environment_ip", "127.0.0.1")
                .commit();
        // The environment is read once per process.
        setStatic(ServerEnvironmentManager.class, "sServerEnvironmentType", -1);
        // Cleared so that no environment type or IP cached by an earlier test's process survives
        // into this one.
        setStatic(ServerEnvironmentManager.class, "sServerEnvironmentIp", "");
        // Runs after the defaults are written and before the app starts, so a subclass can
        // override them.
        beforeStart();
        super.onCreate();
    }

    /** What a test stores on the device before the app starts. */
    protected void beforeStart() {
    }

    /**
     * Writes a static field by name, private ones included. A primitive field takes the boxed
     * value, for example 0L for a long, and any reflection failure becomes an AssertionError that
     * fails the test at once.
     */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads the static sInstance of the class and, when {@code clear} is it, clears it. */
    private static Object singleton(Class<?> type, Object clear) {
        try {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            Object value = field.get(null);
            // Compares by identity. A null clear never clears, and neither does a different
            // instance, even an equal one.
            if (clear != null && clear == value) {
                field.set(null, null);
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
