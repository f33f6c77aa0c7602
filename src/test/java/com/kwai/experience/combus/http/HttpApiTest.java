package com.kwai.experience.combus.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.kwai.experience.combus.CombusTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

import apiserver.ApiServer;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpApiTest {

    @Before
    public void setUp() throws Exception {
        CombusTestEnv.initWithServer();
    }

    @Test
    public void commonCookiesOnEveryCallAndUrlCookiesOnce() throws Exception {
        String url = "http://127.0.0.1:9300/im/files/none";
        MyOkHttpClient client = MyOkHttpClient.getInstance();
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.getOkHttpClient(url, Collections.singletonList(Pair.create("ticket", "t1")))
                .newCall(request).execute()) {
            assertEquals(404, response.code());
            assertFalse(new BaseHttpResponse(response.body().string()).isSuccess());
        }
        client.getOkHttpClient().newCall(request).execute().close();

        Map<String, String> first = ApiServer.received("/im/files/none").get(0).cookies;
        Map<String, String> second = ApiServer.received("/im/files/none").get(1).cookies;
        assertEquals("t1", first.get("ticket"));
        assertEquals("1.0.0", first.get("_appVer"));
        assertTrue(first.get("did").startsWith("ANDROID_"));
        assertTrue(first.containsKey("_locale") && first.containsKey("_channel"));
        assertFalse(second.containsKey("ticket"));
        assertEquals(first.get("did"), second.get("did"));
    }
}
