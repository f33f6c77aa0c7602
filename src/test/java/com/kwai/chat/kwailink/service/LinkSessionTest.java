/*
 * Drives the link client against a real server on loopback, through the link service running in
 * the Robolectric process, so every test crosses a real socket. setUp starts the server on a free
 * port and binds the client to the service's binder. It points the client at a port list whose
 * first entry has no listener, and turns each link event into a short string in events. Tests call
 * connect or wait on events with await, then check sendSync results, ResultListener's queue or the
 * server's own isOnline view. tearDown forgets the remembered server so every test starts from the
 * same port list.
 */
package com.kwai.chat.kwailink.service;

import static com.kwai.experience.combus.kwailink.KwaiLinkClientManagerTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.kwai.chat.kwailink.client.KwaiLinkClient;
import com.kwai.chat.kwailink.client.LinkEventListener;
import com.kwai.chat.kwailink.client.SendPacketListener;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.config.KwaiLinkIpInfoManager;
import com.kwai.chat.kwailink.data.PacketData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kwailinkserver.KwaiLinkServer;

/**
 * The link's rules, through the client, the link service and the stand-in server on loopback:
 * connection and session, time-out, reconnect with the cached send, refused token, logoff,
 * fragmented pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkSessionTest {
    /**
     * The same value is the client's login and the key the server's isOnline, disconnect and push
     * look up, so they must stay equal.
     */
    private static final String UID = "1001";

    private KwaiLinkServer server;
    private ServiceController<KwaiLinkService> service;
    private KwaiLinkClient client;
    /**
     * Written from the link's callback threads and read by the test thread through await, hence a
     * copy-on-write list; the strings are compared exactly, so a renamed entry silently breaks a
     * wait.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getPort returns the port actually bound, which
        // the port list and the address checks use.
        server = new KwaiLinkServer(0);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(KwaiLinkService.class).create();
        // Any bindService for this intent now receives the binder of this very service instance,
        // the one tearDown destroys.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, KwaiLinkService.class),
                new ComponentName(app, KwaiLinkService.class), service.get().onBind(new Intent()));
        client = new KwaiLinkClient(app, null, null);
        // Running the main looper delivers the queued service-connection callback, so the client
        // is bound before the settings below reach it.
        shadowOf(Looper.getMainLooper()).idle();
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago
        // and now has no listener, so a connect to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // the first port of the list is down: the link goes on to the next
        client.setCountryCode("", new KwaiLinkDefaultServerInfo().addDefaultBackupIp("127.0.0.1")
                .setPortArray(new int[]{closedPort, server.getPort()}));
        // Each callback becomes one string; for state changes only newState is kept, so tests wait
        // on "state0" or "state2" and never see the old state.
        client.setLinkEventListener(new LinkEventListener() {
            @Override
            public void onLinkEventGetServiceToken() {
                events.add("getToken");
            }

            @Override
            public void onLinkEventInvalidPacket() {
                events.add("invalidPacket");
            }

            @Override
            public void onLinkEventConnectStateChanged(int oldState, int newState) {
                events.add("state" + newState);
            }

            @Override
            public void onLinkEventInvalidServiceToken() {
                events.add("invalidToken");
            }

            @Override
            public void onLinkEventRelogin(int reasonCode, String reasonMsg) {
                events.add("relogin");
            }

            @Override
            public void onLinkEventIgnoreActionDueToLogoff() {
                events.add("ignored");
            }
        });
    }

    @After
    public void tearDown() {
        // Without this the recently used server from the last test would be tried first, and the
        // closed-first port path would not run again.
        KwaiLinkIpInfoManager.getInstance().clearAll();
        service.destroy();
        server.close();
    }

    private void connect() throws InterruptedException {
        // connect returns only once the reported state counts as connected; await polls and gives
        // up with a failure after its own limit.
        assertTrue(client.init(UID, "token-" + UID, "security"));
        await(() -> KwaiLinkClient.isKwaiLinkConnected(client.getKwaiLinkConnectState()));
    }

    /**
     * Every test packet carries the same three data bytes; only the command differs.
     */
    private static PacketData packet(String command) {
        PacketData packet = new PacketData();
        packet.setCommand(command);
        packet.setData(new byte[]{1, 2, 3});
        return packet;
    }

    private static class ResultListener implements SendPacketListener {
        /**
         * Both outcomes share one queue: a reply arrives as PacketData, a failure as its Integer
         * code, so a test compares next() with a code constant or checks for PacketData.
         */
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        @Override
        public void onResponse(PacketData packetData) {
            results.add(packetData);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            results.add(errorCode);
        }

        Object next() throws InterruptedException {
            // Returns null after 10 seconds with no result, which fails the following assertion
            // instead of hanging the test.
            return results.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void connectsToTheServerListAndMatchesTheReplyBySeq() throws Exception {
        // The token request event is expected before any init call, right after setUp has bound
        // the client.
        await(() -> events.contains("getToken"));
        connect();
        assertTrue(client.hasServiceTokeAndSessionKey());
        assertEquals("127.0.0.1:" + server.getPort(), client.getMasterSessionServerAddress());
        // remembered, to be tried first next time
        assertEquals(server.getPort(), KwaiLinkIpInfoManager.getInstance().getRecentlyServerList().getRecentlyServer().getServerPort());
        assertTrue(server.isOnline(UID));

        PacketData request = packet("No.Such.Command");
        // The reply is matched to the request by sequence number; an unknown command still gets an
        // answer, carrying CODE_UNKNOWN_COMMAND as its error code.
        PacketData reply = client.sendSync(request, 5000);
        assertEquals(request.getSeqNo(), reply.getSeqNo());
        assertEquals(KwaiLinkServer.CODE_UNKNOWN_COMMAND, reply.getErrorCode());
    }

    @Test
    public void unansweredSendTimesOut() throws Exception {
        connect();
        // With replies held back, both sends hit their 300 ms limit: sendSync gives null, and
        // sendAsync reports CODE_TIMEOUT to its listener.
        server.setHoldReplies(true);
        assertNull(client.sendSync(packet("Profile.Get"), 300));

        ResultListener listener = new ResultListener();
        client.sendAsync(packet("Profile.Get"), 300, 0, listener, false);
        assertEquals(LinkSession.CODE_TIMEOUT, listener.next());
    }

    @Test
    public void reconnectsAfterTheConnectionDropsAndSendsWhatWasCached() throws Exception {
        connect();
        events.clear();
        server.disconnect(UID);
        // Waiting for state0 makes sure the client has seen the drop before the sends below, so
        // the first send finds no connection.
        await(() -> events.contains("state0"));

        ResultListener notGuaranteed = new ResultListener();
        // With the last argument false, a send made while disconnected fails at once with
        // CODE_NOT_CONNECTED.
        client.sendAsync(packet("No.Such.Command"), 5000, 8000, notGuaranteed, false);
        assertEquals(LinkSession.CODE_NOT_CONNECTED, notGuaranteed.next());
        ResultListener guaranteed = new ResultListener();
        // With the last argument true, the same send is held and goes out once the link has
        // reconnected, so its listener gets the server's reply rather than an error.
        client.sendAsync(packet("No.Such.Command"), 5000, 8000, guaranteed, true);

        Object result = guaranteed.next();
        assertTrue(result instanceof PacketData);
        assertEquals(KwaiLinkServer.CODE_UNKNOWN_COMMAND, ((PacketData) result).getErrorCode());
        assertTrue(server.isOnline(UID));
        // events was cleared after the first connect, so this state2 can only come from the
        // reconnect.
        assertTrue(events.contains("state2"));
    }

    @Test
    public void refusedTokenIsReportedAndAskedForAgain() throws Exception {
        // The server refuses this token: the client reports invalidToken, drops its token and
        // session key, stays disconnected and then asks for a token again.
        server.revokeToken("stale");
        client.init(UID, "stale", "security");
        await(() -> events.contains("invalidToken"));
        assertFalse(client.hasServiceTokeAndSessionKey());
        assertTrue(KwaiLinkClient.isKwaiLinkDisconnected(client.getKwaiLinkConnectState()));
        events.clear();
        await(() -> events.contains("getToken"));
    }

    @Test
    public void afterLogoffSendsAreIgnored() throws Exception {
        connect();
        // After logoff the server sees the user offline, and even a send with the last argument
        // true is refused with CODE_LOGOFF and raises the ignored event.
        client.logoff();
        await(() -> !server.isOnline(UID));
        assertFalse(client.hasServiceTokeAndSessionKey());

        ResultListener listener = new ResultListener();
        client.sendAsync(packet("Profile.Get"), 1000, 0, listener, true);
        assertEquals(LinkSession.CODE_LOGOFF, listener.next());
        assertTrue(events.contains("ignored"));
    }

    @Test
    public void fragmentedPushArrivesJoined() throws Exception {
        BlockingQueue<PacketData> received = new LinkedBlockingQueue<>();
        // The listener hands over a list of packets at a time; all of them go into the queue in
        // order.
        client.setPacketReceiveListener(list -> received.addAll(list));
        connect();
        // The ten-byte push below is split by the server at this size and must come out of the
        // client as one packet with the same command and bytes.
        server.setFragmentSize(3);
        byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        server.push(UID, "Push.Data", data);

        PacketData packet = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(packet);
        assertEquals("Push.Data", packet.getCommand());
        assertArrayEquals(data, packet.getData());
        // no fragment arrived on its own: the next packet is the one pushed after
        server.push(UID, "Push.After", new byte[]{1});
        assertEquals("Push.After", received.poll(10, TimeUnit.SECONDS).getCommand());
    }
}
