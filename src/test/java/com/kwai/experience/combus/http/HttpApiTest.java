/*
 * Checks the HTTP clients against the local API server in three areas: which cookies each call
 * carries, a profile update and read through the login cookie jar, and the config call that
 * returns only modules newer than the versions sent. setUp starts the server and tearDown stops
 * it, so the received request records start empty in each test. login stores an account so later
 * calls carry its user id and token.
 */
package com.kwai.experience.combus.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.account.MyAccountInfo;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.config.oldversion.ConfigServer;
import com.kwai.experience.combus.profile.oldversion.ProfileServer;
import com.kwai.experience.combus.profile.oldversion.data.ProfileData;
import com.kwai.experience.combus.profile.oldversion.request.ProfileGetRequest;
import com.kwai.experience.combus.profile.oldversion.request.ProfileUpdateRequest;
import com.kwai.experience.combus.profile.oldversion.response.BaseCodeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

import apiserver.ApiServer;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpApiTest {

    @Before
    public void setUp() throws Exception {
        CombusTestEnv.initWithServer();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    /**
     * Package-visible so other tests here can log in the same way. The security value is always
     * "sec".
     */
    static void login(long userId, String serviceToken) {
        MyAccountInfo info = new MyAccountInfo();
        info.setUserId(userId);
        info.setServiceToken(serviceToken);
        info.setsSecurity("sec");
        MyAccountManager.getInstance().setCurrentAccountInfo(info);
    }

    private static RequestBody json(String json) {
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    @Test
    public void commonCookiesOnEveryCallAndUrlCookiesOnce() throws Exception {
        // The server has no such file, so it answers 404 and the body parses as a failed response.
        String url = "http://127.0.0.1:9300/im/files/none";
        MyOkHttpClient client = MyOkHttpClient.getInstance();
        Request request = new Request.Builder().url(url).build();
        // Cookies passed with the url apply only to the client returned for this call.
        try (Response response = client.getOkHttpClient(url, Collections.singletonList(Pair.create("ticket", "t1")))
                .newCall(request).execute()) {
            assertEquals(404, response.code());
            assertFalse(new BaseHttpResponse(response.body().string()).isSuccess());
        }
        // A second call through the default client, which passes no extra cookies.
        client.getOkHttpClient().newCall(request).execute().close();

        // Requests are recorded in arrival order, so index 0 is the call that carried the ticket.
        Map<String, String> first = ApiServer.received("/im/files/none").get(0).cookies;
        Map<String, String> second = ApiServer.received("/im/files/none").get(1).cookies;
        assertEquals("t1", first.get("ticket"));
        assertEquals("1.0.0", first.get("_appVer"));
        assertTrue(first.get("did").startsWith("ANDROID_"));
        assertTrue(first.containsKey("_locale") && first.containsKey("_channel"));
        // The ticket is absent from the second call, while the device id stays the same across
        // both.
        assertFalse(second.containsKey("ticket"));
        assertEquals(first.get("did"), second.get("did"));
    }

    @Test
    public void profileIsUpdatedAndReadThroughTheLoginCookieJar() throws Exception {
        // issueToken gives a service token the server accepts for user 42.
        login(42, ApiServer.issueToken(42));
        BaseCodeResponse<String> update = ProfileServer.getInstance().getProfileApi()
                .updateProfile(json(ProfileUpdateRequest.toJson(42, "Ann", 2, null))).execute().body();
        assertEquals(0, update.getCode());
        assertEquals("42", update.getData());

        BaseCodeResponse<ProfileData> got = ProfileServer.getInstance().getProfileApi()
                .getProfile(json(ProfileGetRequest.toJson(42))).blockingFirst();
        assertEquals(0, got.getCode());
        // The update's last argument was null, and the stored profile then has no avatar key.
        assertEquals("Ann", ApiServer.PROFILES.get(42L).get("name"));
        assertFalse(ApiServer.PROFILES.get(42L).containsKey("avatar"));
        assertEquals("42", ApiServer.received("/profile/get").get(0).cookies.get("userId"));

        // Asking for a different user's profile gives code 1.
        assertEquals(1, ProfileServer.getInstance().getProfileApi()
                .getProfile(json(ProfileGetRequest.toJson(43))).blockingFirst().getCode());
    }

    @Test
    public void configGivesOnlyNewerModules() {
        login(42, ApiServer.issueToken(42));
        JsonObject data = new JsonObject();
        data.addProperty("k", "v");
        ApiServer.putConfig("resource", 3, data);
        // Version 0 is older than the stored 3, so the module is returned. Sending 3 gives an
        // empty map because only strictly newer modules come back.
        BaseCodeResponse<Map> newer = ConfigServer.getInstance().getConfigApi().getConfig(json("{\"resource\":0}")).blockingFirst();
        assertEquals(0, newer.getCode());
        assertTrue(newer.getData().containsKey("resource"));
        assertTrue(ConfigServer.getInstance().getConfigApi().getConfig(json("{\"resource\":3}")).blockingFirst().getData().isEmpty());
    }
}
