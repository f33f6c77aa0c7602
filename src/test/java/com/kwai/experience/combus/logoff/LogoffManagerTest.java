/*
 * Checks that logoff clears the signed-in account, posts a FinishActivityEvent and kills the main
 * process, and that the app is launched again afterwards. The first test binds the link process's
 * restart service, runs logoff, then calls binderDied on the restart binder by hand. The second
 * test sends the restart broadcast straight to a freshly built AppRestartServerBinder. Each time
 * the restart binder is built, GlobalData must report a non-main process, and the flag is put back
 * to main in a finally block. tearDown unregisters this test from the event bus and swaps in a new
 * PacketDataDispatcher.
 */
package com.kwai.experience.combus.logoff;

import static com.kwai.experience.combus.kwailink.KwaiLinkClientManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.account.MyAccountInfo;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.FinishActivityEvent;
import com.kwai.experience.combus.ipc.MainCommonIpcServerBinder;
import com.kwai.experience.combus.ipc.MainProcesssIPCServerService;
import com.kwai.experience.combus.kwailink.PacketDataDispatcher;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Logoff: the account is cleared, the main process ends, and the restart service of the link
 * process starts the app again when the main process's binder dies.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoffManagerTest {
    /**
     * Holds a count of one, which onEvent counts down; the logoff test waits for it to reach zero
     * before checking the account and the kill.
     */
    private final CountDownLatch finished = new CountDownLatch(1);

    /**
     * Receives events only between the register call just before logoff and the unregister in
     * tearDown.
     */
    @Subscribe
    public void onEvent(FinishActivityEvent event) {
        finished.countDown();
    }

    @After
    public void tearDown() throws Exception {
        // Without this, a FinishActivityEvent posted by a later test would still reach this test
        // instance.
        EventBusProxy.unregister(this);
        // logoff ends every handler thread; later tests get a new dispatcher
        Constructor<PacketDataDispatcher> constructor = PacketDataDispatcher.class.getDeclaredConstructor();
        // setAccessible lets reflection reach the constructor and the static field whatever their
        // access modifiers; the static null target means the field is set on the class itself.
        constructor.setAccessible(true);
        Field instance = PacketDataDispatcher.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    @Test
    public void logoffClearsTheAccountAndTheAppStartsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        MyAccountInfo account = new MyAccountInfo();
        // User id, service token and security are filled in so that isLogin reports true;
        // asserting it first shows that the later false comes from logoff.
        account.setUserId(77);
        account.setServiceToken("service-token");
        account.setsSecurity("security");
        MyAccountManager.getInstance().setCurrentAccountInfo(account);
        assertTrue(MyAccountManager.getInstance().isLogin());

        // the main process's IPC service, and the restart service of the link process bound to it
        Intent mainIpc = new Intent(app, MainProcesssIPCServerService.class).setAction(MainCommonIpcServerBinder.TAG);
        // From here on, any bindService call with this intent gets the binder of a real
        // MainProcesssIPCServerService created in this process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mainIpc,
                new ComponentName(app, MainProcesssIPCServerService.class),
                Robolectric.buildService(MainProcesssIPCServerService.class).create().get().onBind(mainIpc));
        Intent restart = new Intent(app, AppRestartService.class);
        IBinder restartBinder;
        // The restart binder belongs to the link process, so it is built while GlobalData reports
        // a non-main process; the finally block puts the main flag back even if onBind throws.
        GlobalData.setMainProcess(false);
        try {
            restartBinder = Robolectric.buildService(AppRestartService.class).create().get().onBind(restart);
        } finally {
            GlobalData.setMainProcess(true);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(restart,
                new ComponentName(app, AppRestartService.class), restartBinder);
        // Runs the pending bind callbacks on the main looper, so both connections exist before
        // logoff starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Registered just before logoff, so the finish event that logoff posts counts the latch
        // down.
        EventBusProxy.register(this);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogoffManager.logoff(activity);
        await(() -> finished.getCount() == 0);
        assertFalse(MyAccountManager.getInstance().isLogin());
        // ShadowProcess only records the kill of this pid; the test JVM keeps running, so the
        // restart step can still be checked.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // the main process is gone: its binder dies in the link process
        ((AppRestartServerBinder) restartBinder).binderDied();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                started.getComponent());
        // The relaunch comes from a non-Activity context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void restartDataSentByBroadcastStartsTheAppASecondLater() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        // Dropping the cached singleton makes getInstance below build a new binder while the
        // process counts as non-main; that instance is the one the broadcast must reach.
        CombusTestEnv.dropSingleton(AppRestartServerBinder.class);
        GlobalData.setMainProcess(false);
        try {
            AppRestartServerBinder.getInstance();
        } finally {
            GlobalData.setMainProcess(true);
        }
        // as AppRestartClient sends it when the restart service can't be bound
        app.sendBroadcast(new Intent(AppRestartServerBinder.ACTION_SET_APP_RESTART_DATA)
                .setPackage(app.getPackageName()).putExtra("EXTRA_DATA", AppRestartServerBinder.RESTART_LAUNCH));
        // Advances the main looper by one second, so the relaunch that the broadcast scheduled has
        // run when the started activity is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                started.getComponent());
    }
}
