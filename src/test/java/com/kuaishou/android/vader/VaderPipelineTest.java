/*
 * Robolectric tests that build the Vader component the way Kanas does, then check what reaches
 * LogServer through KanasLogUploader and what stays in the Room database. setUp serves ApiServer
 * on a free port and registers a LogServer, whose switches for failing uploads and the requested
 * period drive each case. startVader builds one pipeline per database name, and await polls the
 * server or storedLogs until the expected state appears or 15 s pass.
 */
package com.kuaishou.android.vader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;

import com.google.gson.JsonObject;
import com.kuaishou.android.vader.assembler.Assembler;
import com.kuaishou.android.vader.dagger.ContextModule;
import com.kuaishou.android.vader.dagger.DaggerVaderComponent;
import com.kuaishou.android.vader.dagger.VaderModule;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;
import com.kuaishou.android.vader.uploader.VaderConfig;
import com.kwai.kanas.network.KanasLogUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import logserver.LogServer;

/**
 * The Vader graph as Kanas builds it, uploading through KanasLogUploader to the stand-in log
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class VaderPipelineTest {
    private LogServer server;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        int port = freePort();
        ApiServer.start(port);
        server = LogServer.register();
        serverUrl = "http://127.0.0.1:" + port;
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void logsArePersistedUploadedInOrderAndDeleted() throws Exception {
        Assembler assembler = startVader("vader_upload.db", Collections.singletonList(serverUrl), "");
        assembler.addLog(log("LOGIN"), Channel.REAL_TIME, attributes("LOGIN"));
        assembler.addLog(log("SHARE"), Channel.REAL_TIME, attributes("SHARE"));

        // Uploads happen on the pipeline's threads, so the test polls instead of asserting at
        // once.
        await(() -> server.getLogs().size() == 2);
        List<JsonObject> logs = server.getLogs();
        assertEquals("LOGIN", action(logs.get(0)));
        assertEquals("SHARE", action(logs.get(1)));
        // Consecutive adds get consecutive seqIds, and channelType is sent as the Channel ordinal.
        assertEquals(logs.get(0).get("seqId").getAsInt() + 1, logs.get(1).get("seqId").getAsInt());
        assertEquals(Channel.REAL_TIME.ordinal(), logs.get(0).get("channelType").getAsInt());
        // Once the server accepts the batch, the records are deleted from the database.
        await(() -> storedLogs("vader_upload.db").isEmpty());
    }

    @Test
    public void failedUploadsKeepTheLogsAndAreRetriedUntilTheServerTakesThem() throws Exception {
        // Every upload fails until the count is reset below.
        server.failNextUploads(Integer.MAX_VALUE);
        Assembler assembler = startVader("vader_retry.db", Collections.singletonList(serverUrl), "");
        assembler.addLog(log("PAY"), Channel.REAL_TIME, attributes("PAY"));

        // Each upload tries twice (one back-off retry); the channel then tries again later.
        await(() -> server.getRequestCount() >= 4);
        // Nothing has been accepted, but the record is still stored for a later pass.
        assertTrue(server.getLogs().isEmpty());
        assertEquals(1, storedLogs("vader_retry.db").size());

        // From here uploads succeed, so the stored record is sent on the channel's next pass and
        // then deleted.
        server.failNextUploads(0);
        await(() -> server.getLogs().size() == 1);
        await(() -> storedLogs("vader_retry.db").isEmpty());
    }

    @Test
    public void logsLeftByAnEarlierRunAreSentByTheNextOneThroughTheHostThatAnswers() throws Exception {
        // Nothing is started on this port, so every post to it fails.
        String deadHost = "http://127.0.0.1:" + freePort();
        Assembler firstRun = startVader("vader_restart.db", Collections.singletonList(deadHost), "");
        firstRun.addLog(log("PAY"), Channel.REAL_TIME, attributes("PAY"));
        // The first run cannot deliver, so the record stays in vader_restart.db.
        await(() -> storedLogs("vader_restart.db").size() == 1);

        // A second pipeline over the same database picks up the stored record. Its first attempt
        // goes to the dead host, hostIndex moves to 1, and the back-off retry reaches serverUrl.
        startVader("vader_restart.db", Arrays.asList(deadHost, serverUrl), "");

        await(() -> server.getLogs().size() == 1);
        assertEquals("PAY", action(server.getLogs().get(0)));
    }

    @Test
    public void theChannelWaitsThePeriodTheServerAsksForBeforeItsNextUpload() throws Exception {
        // The server's response asks for a 1500 ms wait before the channel's next upload.
        server.setNextRequestPeriodInMs(1500L);
        Assembler assembler = startVader("vader_period.db", Collections.singletonList(serverUrl), "");
        assembler.addLog(log("FIRST"), Channel.REAL_TIME, attributes("FIRST"));
        await(() -> server.getLogs().size() == 1);

        long added = System.currentTimeMillis();
        assembler.addLog(log("SECOND"), Channel.REAL_TIME, attributes("SECOND"));
        await(() -> server.getLogs().size() == 2);

        // the channel's own interval is 100 ms; a slow machine only makes the wait longer
        assertTrue(System.currentTimeMillis() - added >= 1500L);
    }

    @Test
    public void controlRulesSampleOutTheLogsTheyMatch() throws Exception {
        // The first rule matches action NOISY with sampleRatio 0; the second has no conditions and
        // ratio 1, so only KEPT should arrive.
        String rules = "[{\"matchingConditions\":[{\"key\":\"action\",\"value\":\"NOISY\"}],"
                + "\"action\":{\"sampleRatio\":0}}, {\"action\":{\"sampleRatio\":1}}]";
        Assembler assembler = startVader("vader_rules.db", Collections.singletonList(serverUrl), rules);
        assembler.addLog(log("NOISY"), Channel.REAL_TIME, attributes("NOISY"));
        assembler.addLog(log("KEPT"), Channel.REAL_TIME, attributes("KEPT"));

        await(() -> server.getLogs().size() == 1);
        assertEquals("KEPT", action(server.getLogs().get(0)));
    }

    private static Assembler startVader(String databaseName, List<String> hosts, String controlConfig) {
        // One retry after 20 ms, so each failing upload makes two requests in quick succession.
        KanasLogUploader uploader = new KanasLogUploader(hosts, 1, 20, TimeUnit.MILLISECONDS);
        VaderConfig config = VaderConfig.create(databaseName, e -> { }, uploader, uploader, uploader,
                TimeUnit.MINUTES.toMillis(2));
        return DaggerVaderComponent.builder()
                .contextModule(new ContextModule(RuntimeEnvironment.getApplication()))
                .vaderModule(new VaderModule(config, controlConfig))
                .build()
                .getAssembler();
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return, leaving that port
        // unbound.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static byte[] log(String action) {
        // Plain concatenation, so action must not contain quotes or backslashes, or the payload is
        // no longer JSON the uploader can parse.
        return ("{\"action\":\"" + action + "\"}").getBytes(Charset.forName("UTF-8"));
    }

    private static Map<String, String> attributes(String action) {
        return Collections.singletonMap("action", action);
    }

    private static String action(JsonObject log) {
        // Reads the action from the payload object that KanasLogUploader nested in each uploaded
        // entry.
        return log.getAsJsonObject("payload").get("action").getAsString();
    }

    /** Room refuses the main thread, which is the test's. */
    private static List<LogRecord> storedLogs(String databaseName) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> {
            LogRecordDatabase database = Room.databaseBuilder(RuntimeEnvironment.getApplication(),
                    LogRecordDatabase.class, databaseName).build();
            try {
                // At most 100 REAL_TIME records, the only channel these tests use.
                return database.logRecordDao().getLogs(Channel.REAL_TIME.ordinal(), 100);
            } finally {
                database.close();
            }
        }).get();
    }

    /**
     * Checks the condition first on each pass, fails with timed out once 15 s have passed and it
     * is still false, and otherwise sleeps 20 ms.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
