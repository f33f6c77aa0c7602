/*
 * Checks that a BackToForegroundAutoStartService destroyed while the app is in the background is
 * started again once, and only once, when the app returns to the foreground. A service destroyed
 * while in the foreground is not restarted. The foreground state is set through setAppForeground,
 * and started services are read from the application shadow.
 */
package com.kwai.chat.components.clogic.service;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.CombusTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackToForegroundAutoStartServiceTest {

    /**
     * A concrete subclass for Robolectric to build. It returns no binder.
     */
    public static class AutoStartService extends BackToForegroundAutoStartService {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void serviceDestroyedInBackgroundIsRestartedOnceWhenAppReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        // The receiver is made once per process, on the app of its time: this test's app gets its own.
        CombusTestEnv.clearStatic(BackToForegroundAutoStartService.class.getDeclaredClasses()[0], "sInstance");
        BackToForegroundAutoStartService.setAppForeground(true);
        Robolectric.buildService(AutoStartService.class).create().destroy();
        // Runs anything posted to the main looper while the service was destroyed before the
        // foreground state changes.
        ShadowLooper.idleMainLooper();
        BackToForegroundAutoStartService.setAppForeground(false);
        BackToForegroundAutoStartService.setAppForeground(true);
        // The service was destroyed in the foreground, so a later return to the foreground starts
        // nothing.
        assertNull(shadowOf(app).getNextStartedService());

        BackToForegroundAutoStartService.setAppForeground(false);
        Robolectric.buildService(AutoStartService.class).create().destroy();
        // Two destroys in the background should still give one restart, as the two reads below
        // check.
        Robolectric.buildService(AutoStartService.class).create().destroy();
        ShadowLooper.idleMainLooper();
        BackToForegroundAutoStartService.setAppForeground(true);
        assertEquals(AutoStartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second read finds no further start.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
