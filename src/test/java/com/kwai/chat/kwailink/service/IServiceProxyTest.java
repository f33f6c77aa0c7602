/*
 * Sends calls through the IService proxy into a LinkSession subclass whose queryLocalInterface
 * returns null. That makes IService.Stub.asInterface hand back a proxy, so every call is written
 * into a Parcel and read back in the session's binder. The overrides store what arrives, and the
 * test compares it with what was sent: a packet with its timeouts and guaranteed flag, default
 * server info and push tokens. Connection state and token status travel back the other way. The
 * session is shut down in finally whether or not an assertion fails.
 */
package com.kwai.chat.kwailink.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IInterface;

import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.ISendPacketCallback;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * Calls of another process: through IService's proxy, marshalled into a Parcel and out again in
 * the service's binder.
 */
@RunWith(RobolectricTestRunner.class)
public class IServiceProxyTest {

    /** The session as seen from another process: no local interface, so callers get a proxy. */
    private static class RemoteSession extends LinkSession {
        /**
         * Set by the overridden methods on the receiving side, then read by the assertions.
         */
        PacketData sent;
        int timeout;
        int cacheTimeout;
        boolean guaranteed;
        KwaiLinkDefaultServerInfo serverInfo;
        List<PushTokenInfo> tokens;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // With no local interface, asInterface returns a proxy instead of this object, as the
            // assertion below confirms.
            return null;
        }

        @Override
        public void send(PacketData packetData, int timeoutMs, int cacheTimeoutMs, ISendPacketCallback callback, boolean isGuaranteed) {
            sent = packetData;
            timeout = timeoutMs;
            cacheTimeout = cacheTimeoutMs;
            guaranteed = isGuaranteed;
        }

        @Override
        public void setCountryCode(String countryCode, KwaiLinkDefaultServerInfo defaultServerInfo) {
            serverInfo = defaultServerInfo;
        }

        @Override
        public void setPushTokenList(List<PushTokenInfo> list) {
            tokens = list;
        }
    }

    @Test
    public void callsCrossTheParcelIntact() throws Exception {
        RemoteSession session = new RemoteSession();
        try {
            IService proxy = IService.Stub.asInterface(session);
            assertFalse(proxy instanceof LinkSession);

            PacketData packet = new PacketData();
            packet.setCommand("Profile.Get");
            packet.setData(new byte[]{4, 2});
            // The callback is null, and the timeouts 3000 and 6000 must reach send unchanged.
            proxy.send(packet, 3000, 6000, null, true);
            // The packet's seq number, command and data all come out of the Parcel equal to what
            // went in.
            assertEquals(packet.getSeqNo(), session.sent.getSeqNo());
            assertEquals("Profile.Get", session.sent.getCommand());
            assertArrayEquals(new byte[]{4, 2}, session.sent.getData());
            assertEquals(3000, session.timeout);
            assertEquals(6000, session.cacheTimeout);
            assertTrue(session.guaranteed);

            // An empty country code is sent, with server info built by chained setters: one backup
            // IP, a backup host and two ports.
            proxy.setCountryCode("", new KwaiLinkDefaultServerInfo().addDefaultBackupIp("127.0.0.1")
                    .setDefaultBackupHost("link.host").setPortArray(new int[]{6443, 6080}));
            assertEquals("127.0.0.1", session.serverInfo.getDefaultBackupIpServerProfileList().get(0).getServerIP());
            assertTrue(session.serverInfo.isDefaultBackupHost("link.host"));
            assertArrayEquals(new int[]{6443, 6080}, session.serverInfo.getPortArray());

            proxy.setPushTokenList(Collections.singletonList(new PushTokenInfo(3, "push-token")));
            // The push token list arrives with its type and token intact, checked through its JSON
            // form.
            assertEquals("{\"type\":3,\"token\":\"push-token\"}", session.tokens.get(0).toJSONObject().toString());

            // A fresh session reports itself disconnected and without a service token and session
            // key.
            assertEquals(LinkSession.STATE_DISCONNECTED, proxy.getKwaiLinkConnectState());
            assertFalse(proxy.hasServiceTokeAndSessionKey());
        } finally {
            // Shuts the session down even when an assertion above fails.
            session.shutdown();
        }
    }
}
