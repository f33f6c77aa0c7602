package com.kwai.chat.components.clogic.data;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalDataTest {

    @Test
    public void knowsAppUiLooperAndWhetherThisIsTheMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        assertSame(app, GlobalData.app());
        assertSame(Looper.getMainLooper(), GlobalData.getGlobalUIHandler().getLooper());
        assertTrue(GlobalData.isMainProcess());
        GlobalData.setMainProcess(false);
        assertFalse(GlobalData.isMainProcess());
        GlobalData.setMainProcess(true);
    }
}
