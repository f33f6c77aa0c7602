/*
 * Checks how the account manager stores the logged-in account in the "my_account" preferences,
 * reloads it when its singleton is rebuilt, and posts MyAccountStatusChangedEvent on the event
 * bus. The test class itself subscribes and keeps the event type bytes in mEvents in arrival
 * order. restart clears only the singleton's static field and leaves the preferences file, as a
 * new process would find it. The last test blocks the first load inside getSharedPreferences to
 * show that a second thread's getInstance waits for that load.
 */
package com.kwai.experience.combus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.chat.components.clogic.data.GlobalData;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.account.event.MyAccountStatusChangedEvent;
import com.kwai.experience.combus.profile.Profile;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyAccountManagerTest {
    /**
     * Compared as whole lists, so an extra or a missing event fails a test as surely as a wrong
     * one.
     */
    private final List<Byte> mEvents = new ArrayList<>();
    private SharedPreferences mPrefs;

    @Subscribe
    public void onEvent(MyAccountStatusChangedEvent event) {
        mEvents.add(event.getEventType());
    }

    @Before
    public void setUp() throws Exception {
        mPrefs = CombusTestEnv.init().getSharedPreferences("my_account", Context.MODE_PRIVATE);
        // Cleared before registering, so the first getInstance in each test loads from the file
        // and posts its load event into mEvents.
        restart();
        EventBusProxy.register(this);
    }

    @After
    public void tearDown() {
        EventBusProxy.unregister(this);
    }

    /** A new process: the singleton is gone, the file stays. */
    private static void restart() throws Exception {
        CombusTestEnv.clearStatic(MyAccountManager.class, "sInstance");
    }

    private static MyAccountInfo account(long userId, String serviceToken, String sSecurity) {
        MyAccountInfo info = new MyAccountInfo();
        info.setUserId(userId);
        info.setServiceToken(serviceToken);
        info.setsSecurity(sSecurity);
        info.setPassToken("pass");
        return info;
    }

    @Test
    public void accountIsStoredLoadedAfterRestartAndCleared() throws Exception {
        MyAccountManager.getInstance().setCurrentAccountInfo(account(42, "st", "sec"));
        Profile profile = new Profile();
        profile.setName("Ann");
        profile.setGender(2);
        MyAccountManager.getInstance().setCurrentProfile(profile);
        assertEquals(42, mPrefs.getLong("userId", 0));
        assertEquals("st", mPrefs.getString("serviceToken", null));

        restart();
        MyAccountManager manager = MyAccountManager.getInstance();
        assertTrue(manager.isLogin());
        assertEquals("pass", manager.getPassToken());
        assertTrue(manager.hasProfile());
        assertEquals(2, manager.getCurrentProfile().getGender());

        manager.clearAccount();
        assertFalse(manager.isLogin());
        // clearAccount empties the whole file, not just the token, so no key of the account is
        // left behind.
        assertTrue(mPrefs.getAll().isEmpty());
        // load completed (0) at first use, set (1), load completed after the restart (0), clear (2)
        assertEquals(Arrays.asList((byte) 0, (byte) 1, (byte) 0, (byte) 2), mEvents);
    }

    @Test
    public void storedAccountWithoutServiceTokenIsDiscardedAtLoad() throws Exception {
        // Written straight to the file with no service token; the first getInstance must read it,
        // find it incomplete and clear it.
        mPrefs.edit().putLong("userId", 7).putString("sSecurity", "sec").commit();
        assertFalse(MyAccountManager.getInstance().isLogin());
        assertTrue(mPrefs.getAll().isEmpty());
        // The clear event (2) comes before load completed (0), which shows the discard happens
        // inside the load itself.
        assertEquals(Arrays.asList((byte) 2, (byte) 0), mEvents);
    }

    @Test
    public void invalidAccountIsStoredButNotAnnounced() {
        // An empty service token: the account is still written to the file, but isLogin is false
        // and no set event follows the load event.
        MyAccountManager.getInstance().setCurrentAccountInfo(account(5, "", "sec"));
        assertFalse(MyAccountManager.getInstance().isLogin());
        assertEquals(5, mPrefs.getLong("userId", 0));
        assertEquals(Arrays.asList((byte) 0), mEvents);
    }

    @Test
    public void aSecondThreadWaitsForTheFirstLoad() throws Exception {
        Application app = CombusTestEnv.init();
        // mPrefs was opened from the same file in setUp, so this write is what the blocked load
        // below reads.
        mPrefs.edit().putLong("userId", 42).putString("serviceToken", "st").putString("sSecurity", "sec").commit();
        CountDownLatch loading = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // the first reader stops inside the load, while it reads the file
        GlobalData.initialize(app, new Application() {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                loading.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return app.getSharedPreferences(name, mode);
            }
        });
        try {
            Thread first = new Thread(() -> MyAccountManager.getInstance().isLogin());
            first.start();
            // Once this returns true, the first thread is inside the load and holds it.
            assertTrue(loading.await(5, TimeUnit.SECONDS));
            boolean[] second = new boolean[1];
            Thread other = new Thread(() -> second[0] = MyAccountManager.getInstance().isLogin());
            other.start();
            // Gives the second thread up to 500 ms to reach getInstance while the load is still
            // blocked; if it answered without waiting it could see an account not yet read, and
            // second[0] would be false.
            other.join(500);
            release.countDown();
            other.join();
            first.join();
            assertTrue(second[0]);
        } finally {
            // Counted down again in finally, and the real context restored, so a failed assertion
            // does not leave the blocking context to later tests.
            release.countDown();
            GlobalData.initialize(app, app);
        }
    }
}
