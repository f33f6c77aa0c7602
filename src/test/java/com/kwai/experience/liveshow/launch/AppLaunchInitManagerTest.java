/*
 * Checks the launch work AppLaunchInitManager does under Robolectric: the main-process setup, the
 * account-dependent step, the game-player path and the IPC service restart on return to the
 * foreground. Most tests read the state the singleton kept from the application's own onCreate.
 * The game-player test builds its own manager instead and sets back the shared static state
 * afterwards.
 */
package com.kwai.experience.liveshow.launch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.router.MyRouter;
import com.kwai.experience.combus.account.MyAccountInfo;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.account.event.MyAccountStatusChangedEvent;
import com.kwai.experience.combus.event.AppLaunchAccountLoadInitCompletedEvent;
import com.kwai.experience.combus.ipc.MainProcesssIPCServerService;
import com.kwai.experience.game.X5InitFinishedEvent;
import com.kwai.experience.core.MyEventBusIndex;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.ui.BaseActivity;
import com.kwai.experience.combus.ui.BaseFragmentActivity;
import com.kwai.experience.liveshow.R;
import com.kwai.experience.liveshow.TestLiveShowApp;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class AppLaunchInitManagerTest {

    /**
     * Collects every AppLaunchAccountLoadInitCompletedEvent delivered to it; the synchronized list
     * lets a delivery from any thread add safely, and its size tells how often the account init
     * was raised.
     */
    public static class Counter {
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onEvent(AppLaunchAccountLoadInitCompletedEvent event) {
            events.add(event);
        }
    }

    @Test
    public void freshInstallStartsLoggedOutToTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppLaunchInitManager manager = AppLaunchInitManager.getInstance();
        assertTrue(GlobalData.isMainProcess());
        assertTrue(manager.isMainInitCompleted());
        assertNotNull(MyRouter.getRootHandler());
        List<String> services = new ArrayList<>();
        // getNextStartedService removes each recorded intent and returns null once none remain, so
        // this loop drains every service started during launch.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(MainProcesssIPCServerService.class.getName()));
        assertFalse(MyAccountManager.getInstance().isLogin());
        assertFalse(manager.isAccountLoadInitCompleted());
    }

    @Test
    public void newAccountRaisesTheAccountInitOnceOnly() {
        Counter counter = new Counter();
        // Registering before the account is set lets the counter see the event raised by that
        // change; unregistering in finally keeps it off the bus for later tests.
        EventBusProxy.register(counter);
        try {
            MyAccountInfo account = new MyAccountInfo();
            account.setUserId(42L);
            account.setServiceToken("st");
            account.setsSecurity("ss");
            MyAccountManager.getInstance().setCurrentAccountInfo(account);
            // Idling the main looper lets any work the account change posted there finish before
            // completion is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppLaunchInitManager.getInstance().isAccountLoadInitCompleted());
            // Two more status changes after completion must not raise the event again: one event
            // in total means the init is not repeated for each status change.
            EventBusProxy.post(new MyAccountStatusChangedEvent((byte) 0));
            EventBusProxy.post(new MyAccountStatusChangedEvent((byte) 1));
            assertEquals(1, counter.events.size());
        } finally {
            EventBusProxy.unregister(counter);
        }
    }

    @Test
    public void gamePlayerProcessTakesTheNonMainPathWithX5Init() {
        Application app = RuntimeEnvironment.getApplication();
        // A process entry with this process's pid and the ':gameplayer' suffix on the package name
        // makes process-type detection see a game-player process.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = app.getPackageName() + ":gameplayer";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        // Resetting the X5 flag and the started-service record first means the later checks show
        // only what this manager's onCreate did.
        X5InitFinishedEvent.sInitFinished = false;
        shadowOf(app).clearStartedServices();

        // An anonymous subclass gives a new manager, apart from the already initialised singleton,
        // that reads the process list set above.
        AppLaunchInitManager manager = new AppLaunchInitManager() { };
        try {
            manager.applicationOnCreate(app);
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(GlobalData.isMainProcess());
            assertTrue(manager.getProcessType().isGamePlayerProcess());
            assertFalse(manager.isMainInitCompleted());
            assertTrue(X5InitFinishedEvent.sInitFinished);
            assertEquals(null, shadowOf(app).getNextStartedService());
        } finally {
            // The manager leaves the bus and the main-process flag is set back, since later tests
            // share this static state.
            EventBusProxy.unregister(manager);
            GlobalData.setMainProcess(true);
        }
    }

    @Test
    public void backToTheForegroundRestartsTheIpcServiceDestroyedInTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class);
        // Importance is set before each lifecycle move so the app sees foreground at setup,
        // background when the page stops, and foreground again on resume.
        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        page.setup();
        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        page.pause().stop();
        // The IPC service is created and destroyed while in the background; clearing the record
        // afterwards leaves only an intent started on the return to the foreground.
        Robolectric.buildService(MainProcesssIPCServerService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();

        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        page.start().resume();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertNotNull(restarted);
        assertEquals(MainProcesssIPCServerService.class.getName(), restarted.getComponent().getClassName());
    }

    /**
     * Replaces the whole shadow process list with one entry named after the package; any earlier
     * entry is dropped and pid stays at its default.
     */
    private static void setImportance(Application app, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void eventBusIndexMatchesTheSubscribers() {
        MyEventBusIndex index = new MyEventBusIndex();
        // Counts of @Subscribe methods per class in the generated index; changing subscribers in
        // these classes without regenerating it fails here, and MainActivity must have no entry.
        assertEquals(1, index.getSubscriberInfo(BaseActivity.class).getSubscriberMethods().length);
        assertEquals(1, index.getSubscriberInfo(BaseFragmentActivity.class).getSubscriberMethods().length);
        assertEquals(2, index.getSubscriberInfo(KwaiLinkClientManager.class).getSubscriberMethods().length);
        assertEquals(null, index.getSubscriberInfo(MainActivity.class));
    }
}
