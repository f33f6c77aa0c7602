/*
 * Runs the app's long-link client against a local link server and the HTTP API server. setUp
 * builds and binds the link service, points the IP manager at the server's port, stores an
 * account, and inits a fresh client manager, then waits until it can send. The tests make the
 * server revoke tokens, disconnect, push packets, kick the user or ask about logs. They then watch
 * the account, the queued bus events or the log files. await is shared with other tests and drives
 * the main looper while polling. tearDown undoes every registration and closes both servers.
 */
package com.kwai.experience.combus.kwailink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.chat.kwailink.config.KwaiLinkIpInfoManager;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.service.KwaiLinkService;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.account.MyAccountInfo;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.config.ClientConfigManager;
import com.kwai.experience.combus.config.data.ResourceConfig;
import com.kwai.experience.combus.config.event.ClientConfigUpdateEvent;
import com.kwai.experience.combus.debug.AppLog;
import com.kwai.experience.combus.event.AppLaunchAccountLoadInitCompletedEvent;
import com.kwai.experience.combus.event.KickOffEvent;
import com.kwai.experience.combus.login.biz.ProfileBiz;
import com.kwai.experience.combus.pb.GlobalPBParseResponse;
import com.kwai.experience.combus.profile.Profile;
import com.kwai.experience.combus.profile.enums.GenderEnum;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.LoginEndpoints;
import kwailinkserver.KwaiLinkServer;

/**
 * The app on its long connection: KwaiLinkClientManager set up as the app does it, the link
 * service, and the stand-in server of the testing environment on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class KwaiLinkClientManagerTest {
    /**
     * The user id for the account; the server uses its string form as the session key.
     */
    private static final long UID = 4242;

    private KwaiLinkServer server;
    private ServiceController<KwaiLinkService> service;
    private KwaiLinkClientManager manager;
    /**
     * Receives kick-off and config update events from the bus, possibly on other threads.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(KickOffEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ClientConfigUpdateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        Application app = CombusTestEnv.initWithServer();
        // the passport part of the HTTP API (service token renewal)
        ApiServer.start(80);
        // Port 0 gives a free port, which becomes the only remote port below.
        server = new KwaiLinkServer(0);
        service = Robolectric.buildService(KwaiLinkService.class).create();
        // A bind to the service intent returns the in-process service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, KwaiLinkService.class),
                new ComponentName(app, KwaiLinkService.class), service.get().onBind(new Intent()));
        // the port the server gave out earlier (the testing environment's ports may be taken here)
        KwaiLinkIpInfoManager.getInstance().setRemotePortList(Collections.singletonList(server.getPort()));

        MyAccountInfo account = new MyAccountInfo();
        account.setUserId(UID);
        account.setServiceToken("service-token");
        account.setsSecurity("security");
        // The pass token is what renewal relies on once the service token is refused.
        account.setPassToken("pass-token");
        MyAccountManager.getInstance().setCurrentAccountInfo(account);

        // Drops any manager left by an earlier test, whose bus registration would otherwise also
        // answer link events.
        CombusTestEnv.dropSingleton(KwaiLinkClientManager.class);
        manager = KwaiLinkClientManager.getInstance();
        manager.init();
        // Registered before the launch event is posted, so events from the first connection are
        // not missed.
        EventBusProxy.register(this);
        // Runs the tasks init queued on the main looper before the launch event is posted.
        shadowOf(Looper.getMainLooper()).idle();
        EventBusProxy.post(new AppLaunchAccountLoadInitCompletedEvent());
        // setUp returns only once the link can send, so every test starts online.
        await(() -> manager.isSendAvailableState());
    }

    @After
    public void tearDown() {
        EventBusProxy.unregister(this);
        EventBusProxy.unregister(manager);
        KwaiLinkIpInfoManager.getInstance().clearAll();
        service.destroy();
        server.close();
        ApiServer.stop();
    }

    /** Waits, running the main looper's tasks (the app's answers come back on it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A ten second deadline. Each round checks the condition, fails once past the deadline,
        // runs pending main looper tasks, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void refusedServiceTokenIsRenewedAndTheLinkComesBack() throws Exception {
        // The server's pass token matches the account's, so renewal succeeds.
        LoginEndpoints.PASS_TOKENS.put(UID, "pass-token");
        // Revoke first, then disconnect, so the reconnect finds its service token refused.
        server.revokeToken("service-token");
        server.disconnect(String.valueOf(UID));
        // Done only when the stored token has changed and the link can send again.
        await(() -> !"service-token".equals(MyAccountManager.getInstance().getServiceToken())
                && manager.isSendAvailableState());
        assertTrue(server.isOnline(String.valueOf(UID)));
    }

    @Test
    public void refusedServiceTokenThatCannotBeRenewedEndsInKickOff() throws Exception {
        // the pass token is an older one: the user logged in elsewhere
        LoginEndpoints.PASS_TOKENS.put(UID, "newer-pass-token");
        server.revokeToken("service-token");
        server.disconnect(String.valueOf(UID));
        // Waits for any bus event; the first one must be the kick-off.
        await(() -> !events.isEmpty());
        assertTrue(events.poll() instanceof KickOffEvent);
    }

    @Test
    public void profileGoesToTheServerAndComesBack() {
        assertTrue(server.isOnline(String.valueOf(UID)));
        // With fragment size 5 the server sends its data in small fragments, which the round trip
        // must still survive.
        server.setFragmentSize(5);
        Profile profile = new Profile();
        profile.setName("Nick");
        profile.setAvatar("ks://avatar/1");
        profile.setGender(GenderEnum.GENDER_FEMALE);
        // completeMyProfile returns the parsed answer directly; getMsg supplies the text shown if
        // the check fails.
        GlobalPBParseResponse update = ProfileBiz.completeMyProfile(profile);
        assertTrue(update.getMsg(), update.isSuccess());

        Profile mine = ProfileBiz.getMyProfile();
        assertNotNull(mine);
        assertEquals("Nick", mine.getName());
        assertEquals("ks://avatar/1", mine.getAvatar());
        assertEquals(GenderEnum.GENDER_FEMALE, mine.getGender());
        // The account manager's current profile holds the new name too.
        assertEquals("Nick", MyAccountManager.getInstance().getCurrentProfile().getName());
    }

    @Test
    public void newerClientConfigIsFetchedAndSaved() throws Exception {
        String config = "{\"version\":7,\"data\":{\"rules\":[]}}";
        // Version 7 is newer than what the client holds, so checkUpdateAsync fetches it.
        server.putClientConfig(ResourceConfig.getName(), 7, config);
        ClientConfigManager.getInstance().checkUpdateAsync();
        Object event = events.poll(15, TimeUnit.SECONDS);
        assertTrue(event instanceof ClientConfigUpdateEvent);
        assertTrue(((ClientConfigUpdateEvent) event).remoteSucc);
        assertEquals(7, ClientConfigManager.getInstance().getResourceConfig().getVersion());
        // The exact text from the server is saved under the config's name.
        assertEquals(config, PreferenceUtils.getDefaultString(GlobalData.app(), ResourceConfig.getName(), ""));
    }

    @Test
    public void pushReachesItsHandler() throws Exception {
        BlockingQueue<PacketData> handled = new LinkedBlockingQueue<>();
        // Only this command is accepted, so the Push.Other packet never reaches the queue, and the
        // first item polled is the notice.
        PacketDataDispatcher.getInstance().addPacketDataHandler(new PacketDataHandler() {
            @Override
            public boolean isAcceptedPacketData(PacketData packetData) {
                return "Push.Game.Notice".equals(packetData.getCommand());
            }

            @Override
            public void processPacketData(PacketData packetData) {
                handled.add(packetData);
            }
        });
        // Pushed first, so a handler that took any command would queue its single byte instead.
        server.push(String.valueOf(UID), "Push.Other", new byte[]{0});
        server.push(String.valueOf(UID), "Push.Game.Notice", new byte[]{7, 8});
        PacketData packet = handled.poll(10, TimeUnit.SECONDS);
        assertNotNull(packet);
        assertArrayEquals(new byte[]{7, 8}, packet.getData());
    }

    @Test
    public void kickOffEndsTheSessionAndTellsTheApp() throws Exception {
        // The reason text is passed through to the KickOffEvent.
        server.kick(String.valueOf(UID), 100110033, "logged in on another device");
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertTrue(event instanceof KickOffEvent);
        assertEquals("logged in on another device", ((KickOffEvent) event).getReason());
        // After the kick the link stops being able to send.
        await(() -> !manager.isSendAvailableState());
    }

    @Test
    public void logCleanUpPushDeletesTheLogsOfOtherDays() throws Exception {
        File dir = AppLog.getLogSdcardDir();
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File kept = new File(dir, "main_20261214.xlog");
        File old = new File(dir, "main_20261101.xlog");
        assertTrue(kept.createNewFile() && old.createNewFile());
        // Sends a log request naming one day; the client deletes the other day's log, which the
        // test waits for, and keeps the named one.
        server.requestLogUpload(String.valueOf(UID), 20261214);
        await(() -> !old.exists());
        assertTrue(kept.exists());
        assertFalse(old.exists());
    }
}
