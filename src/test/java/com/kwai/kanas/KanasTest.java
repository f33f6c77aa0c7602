/*
 * Runs the Kanas logging pipeline against local servers: ApiServer answers HTTP on a free port and
 * LogServer collects uploaded logs. The first test wires GlobalData, Azeroth, a KanasAgent and
 * KanasStatistics, restarts Kanas with the local host, then sends statistics events, a task event
 * and two HTTP calls, and matches the five logs by action or URL tail. The other tests check
 * HttpEventLogListener's timing split, that NetworkTimingInterceptor passes on an answer made
 * before the network, and that HttpEventLogInterceptor gives back its connection on an error
 * answer.
 */
package com.kwai.kanas;

import static com.kuaishou.android.vader.VaderPipelineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.JsonObject;
import com.kuaishou.android.vader.VaderPipelineTest;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.kanasstatistics.KanasStatistics;
import com.kwai.chat.components.statistics.Statistics;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Task;
import com.kwai.kanas.location.Location;
import com.kwai.experience.combus.http.MyOkHttpClient;
import com.kwai.kanas.network.HttpEventLogInterceptor;
import com.kwai.kanas.network.HttpEventLogListener;
import com.kwai.kanas.network.LoggedCall;
import com.kwai.kanas.network.NetworkTimingInterceptor;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import apiserver.ApiServer;
import logserver.LogServer;

/**
 * Statistics events through KanasStatistics, and the app's HTTP calls through HttpEventLogListener (and the
 * deprecated LoggedCall with NetworkTimingInterceptor), end up as logs on the log server.
 */
@RunWith(RobolectricTestRunner.class)
public class KanasTest {

    @Test
    public void statisticsEventsAndFailedHttpCallsReachTheLogServer() throws Exception {
        // A free port keeps this server from clashing with ones started on fixed ports elsewhere;
        // the same URL serves both the API calls and the Kanas host.
        int port = VaderPipelineTest.freePort();
        ApiServer.start(port);
        String serverUrl = "http://127.0.0.1:" + port;
        LogServer server = LogServer.register();
        try {
            Application app = RuntimeEnvironment.getApplication();
            GlobalData.initialize(app, app);
            // The proxy answers getDeviceId with device-7, the id every payload is checked for,
            // and null for any other method.
            Azeroth.get().init(() -> (InitCommonParams) Proxy.newProxyInstance(
                    InitCommonParams.class.getClassLoader(), new Class<?>[] {InitCommonParams.class},
                    (proxy, method, args) -> method.getName().equals("getDeviceId") ? "device-7" : null));
            // The agent's A/B config newHome=b must appear in every uploaded payload; no location
            // is given.
            KanasAgent agent = new KanasAgent() {
                @Override
                public Map<String, String> abTestConfig() {
                    return Collections.singletonMap("newHome", "b");
                }

                @Override
                public Location location() {
                    return null;
                }
            };
            // A new process: an app started by an earlier test may have built the log pipeline on its files.
            Field assembler = Kanas.class.getDeclaredField("assembler");
            assembler.setAccessible(true);
            assembler.set(Kanas.get(), null);
            KanasStatistics kanasStatistics = new KanasStatistics(app, agent, false).init(app);
            // Then the stand-in on a free port becomes the host.
            Kanas.get().startWithConfig(app, KanasConfig.builder(app).agent(agent).deviceId("device-7")
                    .hosts(Collections.singletonList(serverUrl)).build());
            Statistics.removeAllStatistics(); // apps started by earlier tests added theirs
            Statistics.addStatistics(kanasStatistics);

            HashMap<String, String> params = new HashMap<>();
            params.put("type", "0");
            Statistics.onEvent("LOGIN_SUCCESS", params);
            // An event with an empty map is expected to be dropped, while the overload with no map
            // still sends one with empty params.
            Statistics.onEvent("DROPPED_WITHOUT_PARAMS", new HashMap<String, String>());
            Statistics.onEvent("APP_START");
            // a task off the realtime channel goes out at the app's report interval (10 s, not the default 2 min)
            Kanas.get().addTaskEvent(Task.builder().action("NOT_REALTIME").type(1).status(1).operationType(1).build());
            // The app's own HTTP client logs its calls.
            OkHttpClient client = MyOkHttpClient.getInstance().getOkHttpClient();
            // ApiServer answers /missing with 404; closing the response releases the connection.
            client.newCall(new Request.Builder().url(serverUrl + "/missing").build()).execute().close();
            OkHttpClient timedClient = new OkHttpClient.Builder()
                    .addInterceptor(new NetworkTimingInterceptor())
                    .build();
            // LoggedCall wraps a call from a client that has NetworkTimingInterceptor, the older
            // timing path.
            new LoggedCall(timedClient.newCall(new Request.Builder().url(serverUrl + "/timed").build()))
                    .execute().close();

            // Five logs are expected: LOGIN_SUCCESS, APP_START, the NOT_REALTIME task and the two
            // HTTP calls; the dropped event makes no sixth.
            await(() -> server.getLogs().size() == 5);
            Map<String, JsonObject> events = new HashMap<>();
            for (JsonObject log : server.getLogs()) {
                JsonObject payload = log.getAsJsonObject("payload");
                assertEquals("device-7", payload.get("deviceId").getAsString());
                assertEquals("b", payload.getAsJsonObject("abTestConfig").get("newHome").getAsString());
                JsonObject event = payload.getAsJsonObject("event");
                // Events are keyed by action, or for HTTP events by the URL after its last slash:
                // the greedy regex turns a URL ending in /missing into missing.
                events.put(event.has("action") ? event.get("action").getAsString()
                        : event.getAsJsonObject("apiCostDetailStatEvent").get("url").getAsString()
                                .replaceAll(".*/", ""), event);
            }
            // Params travel as a JSON string inside the event, so LOGIN_SUCCESS holds the map
            // serialized and APP_START an empty string.
            assertEquals("{\"type\":\"0\"}", events.get("LOGIN_SUCCESS").get("params").getAsString());
            assertEquals("", events.get("APP_START").get("params").getAsString());
            assertTrue(events.containsKey("NOT_REALTIME"));
            JsonObject listened = events.get("missing").getAsJsonObject("apiCostDetailStatEvent");
            assertEquals(404, listened.get("httpCode").getAsInt());
            assertEquals(1.0f, listened.get("ratio").getAsFloat(), 0);
            // The deprecated wrapper and interceptor: the DNS lookup was timed through the hook.
            JsonObject timed = events.get("timed").getAsJsonObject("apiCostDetailStatEvent");
            assertEquals(404, timed.get("httpCode").getAsInt());
            assertTrue(timed.get("dnsStart").getAsLong() > 0);
        } finally {
            // Removing the statistics keeps later tests from sending events into this test's
            // pipeline.
            Statistics.removeAllStatistics();
            ApiServer.stop();
        }
    }

    @Test
    public void waitingForTheAnswerStartsOnceTheRequestIsSent() {
        List<ClientStat.ApiCostDetailStatEvent> logged = new ArrayList<>();
        // The callback keeps each logged ApiCostDetailStatEvent; the call is never executed, and
        // the listener steps are invoked by hand.
        HttpEventLogListener listener = new HttpEventLogListener(
                (event, success, retry) -> logged.add(event.apiCostDetailStatEvent));
        Call call = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1/upload")
                .post(RequestBody.create(null, "abc")).build());
        listener.callStart(call);
        listener.requestHeadersStart(call);
        // Idling the main looper advances Robolectric's clock, so requestCost is the 30 ms from
        // headers start to body end and waitingResponseCost the 50 ms from body end to response
        // body start.
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        listener.requestBodyEnd(call, 3);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        listener.responseBodyStart(call);
        listener.callEnd(call);
        assertEquals(30, logged.get(0).requestCost);
        assertEquals(50, logged.get(0).waitingResponseCost);
    }

    @Test
    public void aTimedCallAnsweredBeforeTheNetworkIsStillAnswered() throws Exception {
        // The second interceptor builds the answer without calling proceed, so the chain never
        // reaches the network; NetworkTimingInterceptor must still hand back the 200 answer.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new NetworkTimingInterceptor())
                .addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(null, "")).build())
                .build();
        assertEquals(200, client.newCall(new Request.Builder().url("http://127.0.0.1/local").build()).execute().code());
    }

    @Test
    public void anErrorAnswerGivesItsConnectionBack() throws Exception {
        int port = VaderPipelineTest.freePort();
        ApiServer.start(port);
        try {
            // HttpEventLogInterceptor turns the 404 into an IOException; the single idle
            // connection afterwards shows the error response was closed and its connection
            // returned to the pool.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpEventLogInterceptor()).build();
            try {
                client.newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/missing").build()).execute();
                fail();
            } catch (IOException expected) {
                // 404
            }
            assertEquals(1, client.connectionPool().idleConnectionCount());
        } finally {
            ApiServer.stop();
        }
    }
}
