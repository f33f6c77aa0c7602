/*
 * Checks that the client config manager rebuilds its resource rule from saved preferences, and
 * that it pulls a newer rule over the long link. Both bus subscribers put init and update events
 * into one blocking queue, and the test steps poll that queue in order. newProcess clears the
 * singleton to act like a restart, then waits for the init event before going on. The API server
 * starts in setUp and stops in tearDown. The link test binds the service itself and tears it down
 * in its finally block.
 */
package com.kwai.experience.combus.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.kwailink.config.KwaiLinkIpInfoManager;
import com.kwai.chat.kwailink.service.KwaiLinkService;
import com.kwai.experience.combus.AppVisibleInitManager;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.account.MyAccountInfo;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.config.data.ResourceConfig;
import com.kwai.experience.combus.config.event.ClientConfigInitEvent;
import com.kwai.experience.combus.config.event.ClientConfigUpdateEvent;
import com.kwai.experience.combus.event.AppLaunchAccountLoadInitCompletedEvent;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import kwailinkserver.KwaiLinkServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientConfigManagerTest {
    private static final String RULE = "{\"version\":%d,\"data\":{\"defaultRule\":{\"type\":-1,"
            + "\"url\":\"http://127.0.0.1/img/{RESOURCE_ID}\",\"scale\":\"@%s{w}x{h}\",\"webpUrl\":\"\","
            + "\"webpScaleUrl\":\"\",\"needVerify\":true}}}";
    /**
     * Filled by the bus subscribers, which may run off the test thread. The blocking queue lets a
     * step wait with a timeout instead of sleeping.
     */
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private Application mApp;

    /**
     * Both subscribers only queue the event. The queue order is the order the steps assert on.
     */
    @Subscribe
    public void onEvent(ClientConfigInitEvent event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onEvent(ClientConfigUpdateEvent event) {
        mEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        mApp = CombusTestEnv.initWithServer();
        // Registered before any manager is created in a test, so the first init event cannot be
        // missed.
        EventBusProxy.register(this);
    }

    @After
    public void tearDown() {
        EventBusProxy.unregister(this);
        ApiServer.stop();
    }

    /** A new process: the config manager is made again and loads what the preferences hold. */
    private ClientConfigManager newProcess() throws Exception {
        // Clearing the static instance makes the next getInstance build a fresh manager that reads
        // whatever the preferences hold now. Without this, the old manager with the old rule would
        // come back.
        CombusTestEnv.clearStatic(ClientConfigManager.class, "sInstance");
        ClientConfigManager manager = ClientConfigManager.getInstance();
        // Polling here also takes the init event out of the queue, so later polls see only update
        // events. After 30 seconds poll returns null, which fails the instanceof check.
        assertTrue(mEvents.poll(30, TimeUnit.SECONDS) instanceof ClientConfigInitEvent);
        return manager;
    }

    private static String property(String url, String key) throws Exception {
        // Takes everything after the "_property_key_" marker, which is 14 characters long, as a
        // JSON object and reads one key. optString gives an empty string for a missing key.
        // Without the marker, indexOf is -1, the substring starts at index 13, and the JSON parse
        // throws.
        return new JSONObject(url.substring(url.indexOf("_property_key_") + 14)).optString(key);
    }

    @Test
    public void imageUrlsFollowTheBuiltInRuleOrTheStoredOne() throws Exception {
        newProcess();
        String scaled = ResourceConfig.getScaledUrl("ks://abc/3", ResourceConfig.IMAGE_SIZE_320);
        // With nothing stored, the built-in rule applies. The id is the segment before the slash,
        // and the cache key is that id plus the size, here "abc_320".
        assertTrue(scaled, scaled.startsWith("http://127.0.0.1/im/files/abc@0e_0o_0l_320h_320w_85q.src_property_key_"));
        assertEquals("abc_320", property(scaled, "cacheKey"));
        assertEquals("abc", property(ResourceConfig.getRealUrl("ks://abc"), "cacheKey"));
        assertEquals("http://other/x.png", ResourceConfig.getScaledUrl("http://other/x.png", ResourceConfig.IMAGE_SIZE_90));

        // commit writes synchronously, so the rule is stored before the next newProcess reads it.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("resource", String.format(RULE, 2, "s")).commit();
        newProcess();
        String custom = ResourceConfig.getScaledUrl("ks://abc/3", ResourceConfig.IMAGE_SIZE_90);
        // Traced: prefix "s" turns the scale into "@s{w}x{h}", and size 90 fills both to give
        // "@s90x90" after "img/abc".
        assertTrue(custom, custom.startsWith("http://127.0.0.1/img/abc@s90x90_property_key_"));
        assertEquals("true", property(custom, "needVerify"));
    }

    @Test
    public void newerConfigComesOverTheLinkOnceItCanSendAndIsKeptWhenNothingChanges() throws Exception {
        // Port 0 lets the server take a free port, which becomes the only remote port below.
        KwaiLinkServer server = new KwaiLinkServer(0);
        ServiceController<KwaiLinkService> service = Robolectric.buildService(KwaiLinkService.class).create();
        try {
            // an earlier test's link manager must not answer link events too
            CombusTestEnv.dropSingleton(KwaiLinkClientManager.class);
            // A bind to the link service intent is answered with the in-process service's binder.
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, KwaiLinkService.class),
                    new ComponentName(mApp, KwaiLinkService.class), service.get().onBind(new Intent()));
            KwaiLinkIpInfoManager.getInstance().setRemotePortList(Collections.singletonList(server.getPort()));
            MyAccountInfo account = new MyAccountInfo();
            account.setUserId(77);
            account.setServiceToken("service-token");
            account.setsSecurity("security");
            MyAccountManager.getInstance().setCurrentAccountInfo(account);
            // The server holds a version 3 rule, newer than the stored version 2, so the first
            // check must fetch it.
            server.putClientConfig("resource", 3, String.format(RULE, 3, "r"));
            ClientConfigManager manager = newProcess();
            // the home screen shows before the link is up: it asks once the link can send
            AppVisibleInitManager.getInstance();
            KwaiLinkClientManager.getInstance().init();
            // Runs the tasks init queued on the main looper before the account-loaded event is
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            EventBusProxy.post(new AppLaunchAccountLoadInitCompletedEvent());

            // The first update event must report remote success, and the fetched rule's "r" prefix
            // must then show up in the size 160 url.
            assertTrue(((ClientConfigUpdateEvent) mEvents.poll(30, TimeUnit.SECONDS)).remoteSucc);
            assertTrue(ResourceConfig.getScaledUrl("ks://abc/3", ResourceConfig.IMAGE_SIZE_160).startsWith("http://127.0.0.1/img/abc@r160x160"));
            // within half an hour of the last sync nothing is asked: no second answer comes in below
            manager.checkUpdateAsync();

            // After the restart, exactly one update event with remoteSucc false arrives and the
            // queue is then empty. The preference still holds the version 3 text that came over
            // the link.
            manager = newProcess();
            manager.checkUpdateAsync();
            assertFalse(((ClientConfigUpdateEvent) mEvents.poll(30, TimeUnit.SECONDS)).remoteSucc);
            assertTrue(mEvents.isEmpty());
            assertEquals(String.format(RULE, 3, "r"), PreferenceManager.getDefaultSharedPreferences(mApp).getString("resource", null));
        } finally {
            // Undoes the shared link state, so later tests get a fresh link manager, no leftover
            // ports and no bus registration from this one.
            CombusTestEnv.dropSingleton(AppVisibleInitManager.class);
            EventBusProxy.unregister(KwaiLinkClientManager.getInstance());
            KwaiLinkIpInfoManager.getInstance().clearAll();
            service.destroy();
            server.close();
        }
    }
}
