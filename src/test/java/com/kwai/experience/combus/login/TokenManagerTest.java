/*
 * Checks TokenManager's service-token refresh against the server's pass-token endpoint. A current
 * pass token gets a new service token. A pass token made old by a later login of the same user
 * gives a kick-off. A server error on the sync refresh fails it without a kick-off. Each test logs
 * in through the login API, stores the result as the login screen does, then refreshes.
 * KickOffEvents from the event bus collect in a list, with this test registered after init and
 * unregistered before reset.
 */
package com.kwai.experience.combus.login;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.KickOffEvent;
import com.kwai.experience.combus.login.manager.TokenManager;
import com.kwai.experience.combus.login.network.LoginServer;
import com.kwai.experience.combus.login.network.response.LoginByPhoneResponse;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {
    private static final String PHONE = "13900001111";

    private final List<KickOffEvent> mKickOffs = new ArrayList<>();

    @Subscribe
    public void onEvent(KickOffEvent event) {
        mKickOffs.add(event);
    }

    @Before
    public void setUp() throws Exception {
        LoginTestEnv.init();
        EventBusProxy.register(this);
    }

    @After
    public void tearDown() {
        EventBusProxy.unregister(this);
        LoginTestEnv.reset();
    }

    /** A phone login through the login API. */
    private static LoginByPhoneResponse login() {
        // With IO on the trampoline both calls run and answer on this thread, so blockingFirst
        // returns at once. The code is the one the server recorded for the number.
        LoginServer.getInstance().getLoginApi().sendSmsCode(200, PHONE, "+86").blockingFirst();
        LoginByPhoneResponse response = LoginServer.getInstance().getLoginApi()
                .loginBySmsCode("episode.api", PHONE, "+86", LoginEndpoints.SMS_CODES.get(PHONE)).blockingFirst();
        return response;
    }

    /** Stored as the login screen stores a login. */
    private static void store(LoginByPhoneResponse response) {
        // The activity is only built, never set up, just to reach setAccountInfoToAccountManager,
        // so no screen lifecycle runs.
        Robolectric.buildActivity(LoginActivity.class).get().setAccountInfoToAccountManager(response);
    }

    @Test
    public void refreshStoresTheNewServiceToken() {
        LoginByPhoneResponse response = login();
        store(response);

        TokenManager.updateServiceToken();
        // Idling lets what the refresh posts to the main looper run before the checks.
        ShadowLooper.idleMainLooper();

        MyAccountManager account = MyAccountManager.getInstance();
        assertNotEquals(response.getSToken(), account.getServiceToken());
        // The stored pass token must match the server's current one for this user.
        assertEquals(LoginEndpoints.PASS_TOKENS.get(response.getUserId()), account.getPassToken());
        assertTrue(account.isLogin());
        assertTrue(mKickOffs.isEmpty());
        assertTrue("the sync form refreshes too", TokenManager.updateServiceTokenSync());
    }

    @Test
    public void aRefreshThatFailsKicksOff() {
        LoginByPhoneResponse first = login();
        store(first);
        login(); // the same user logs in elsewhere: this device's pass token is old now

        TokenManager.updateServiceToken();
        ShadowLooper.idleMainLooper();
        assertEquals("你的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mKickOffs.size());
        assertEquals("你的账号已在其他设备登录，请重新登录", mKickOffs.get(0).getReason());
        assertEquals("the tokens stay until the kick-off logs off", first.getSToken(), MyAccountManager.getInstance().getServiceToken());

        LoginEndpoints.reset(); // the server no longer knows the token
        // The sync form returns false. Its kick-off, with a different reason, arrives only after
        // the main looper is idled, making it the list's second event.
        assertFalse(TokenManager.updateServiceTokenSync());
        ShadowLooper.idleMainLooper();
        assertEquals("登录已失效，请重新登录", mKickOffs.get(1).getReason());
    }

    @Test
    public void aServerErrorOnTheSyncRefreshIsAFailedRefresh() throws Exception {
        LoginByPhoneResponse response = login();
        store(response);
        // Replaces the pass-token endpoint with a 503 JSON reply.
        ApiServer.addEndpoint("POST", "/pass/episode/login/passToken", request -> ApiServer.Reply.json(503, new Object()));
        try {
            assertFalse(TokenManager.updateServiceTokenSync());
        } finally {
            // Restores the real endpoints through LoginEndpoints' private register. It sits in
            // finally, so a failed assert doesn't leave the 503 in place.
            Method register = LoginEndpoints.class.getDeclaredMethod("register");
            register.setAccessible(true);
            register.invoke(null);
        }
        ShadowLooper.idleMainLooper();
        // A server error is not a refused token: there is no kick-off, and the old service token
        // stays.
        assertTrue(mKickOffs.isEmpty());
        assertEquals(response.getSToken(), MyAccountManager.getInstance().getServiceToken());
    }
}
