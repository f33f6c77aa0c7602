/*
 * Keeps one TCP link to a server for the clients bound to this binder. New credentials from init
 * start connect, which raises a generation counter and runs runConnection on its own thread: it
 * tries each candidate server, does the handshake, then reads frames until the stream fails. Every
 * connection, timer task and state change carries the generation it belongs to, and mLock guards
 * the generation, connection, credentials and cache, so work of a replaced connection drops out
 * quietly. A sent packet waits in mPending under its sequence number until its reply, its time-out
 * on the timer thread, or a lost connection fails it. Guaranteed packets sent while the link is
 * down wait in mCached until a handshake flushes them, and all client callbacks run in order on
 * one notifier thread.
 */
package com.kwai.chat.kwailink.service;

import android.os.Debug;
import android.os.RemoteException;
import android.text.TextUtils;

import com.kwai.chat.kwailink.ILinkEventCallback;
import com.kwai.chat.kwailink.IPacketReceiveCallback;
import com.kwai.chat.kwailink.IPushNotifierCallback;
import com.kwai.chat.kwailink.ISendPacketCallback;
import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.config.ConfigManager;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.config.KwaiLinkIpInfoManager;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.session.OptimumServerData;
import com.kwai.chat.kwailink.session.RecentlyServerData;
import com.kwai.chat.kwailink.session.ServerProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The link's session in the :link process, and the binder the clients call: one TCP connection
 * to a server of the list (KwaiLinkIpInfoManager), a handshake with the account's credentials,
 * a heartbeat, packets sent and their replies matched by sequence number within their time-out,
 * and the server's pushes handed to the clients' callbacks. Callbacks run on one notifier
 * thread, in order, outside the session's lock.
 */
public class LinkSession extends IService.Stub {
    private static final String TAG = "LinkSession";

    /**
     * mState holds one of these; setState changes it only when the value differs, so repeated
     * states send no event.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /** failures of the link itself are negative; the server's result codes are positive */
    public static final int CODE_TIMEOUT = -2;
    public static final int CODE_NOT_CONNECTED = -3;
    public static final int CODE_LOGOFF = -4;
    public static final int CODE_TOO_LARGE = -5;
    public static final int CODE_CONNECTION_LOST = -6;

    /**
     * Cap of the reconnect pause in ms; nextRetryDelay doubles from 1 s and is held at this cap
     * from the sixth pause on.
     */
    private static final int MAX_RECONNECT_DELAY = 30 * 1000;

    /**
     * Guards mGeneration, mRetryCount, mCached and the swaps of credentials and connection; no
     * client callback runs under it, because notifyClient only queues.
     */
    private final Object mLock = new Object();
    /**
     * Runs reply and cache time-outs, heartbeats, reconnect pauses and fake-connection checks one
     * at a time on a single thread; being a daemon, it does not keep the process alive.
     */
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "kwailink-timer"));
    /**
     * A single thread, so client callbacks run in the order they were queued and never on the
     * reader or timer thread.
     */
    private final ExecutorService mNotifier = Executors.newSingleThreadExecutor(r -> daemon(r, "kwailink-notifier"));
    /**
     * Keyed by sequence number and touched by the reader, timer and binder threads without mLock.
     * A second packet with the same sequence number replaces the first, whose time-out then finds
     * another entry and does nothing.
     */
    private final Map<Long, Pending> mPending = new ConcurrentHashMap<>();
    /**
     * Guaranteed packets kept while disconnected; read and changed only under mLock.
     */
    private final List<Pending> mCached = new ArrayList<>();

    private volatile int mState = STATE_DISCONNECTED;
    private volatile String mUid;
    private volatile String mServiceToken;
    private volatile String mSessionKey;
    private volatile ClientAppInfo mClientAppInfo;
    private volatile Connection mConnection;
    /**
     * Raised by every closeConnectionLocked and again by connect, under mLock; a task holding an
     * older number is stale. Example: connect at 4 closes (5) and starts the thread with 6; a
     * later logoff makes 7, so that thread's isCurrent(6) fails.
     */
    private int mGeneration;
    /**
     * Pauses taken since the last accepted handshake; reset by the handshake and by init.
     */
    private int mRetryCount;
    /**
     * Server time minus local time in ms, from the handshake and the heartbeat replies.
     */
    private volatile long mTimeOffset;
    private volatile boolean mBackground;
    private volatile boolean mCheckFakeConnection;
    private volatile int mFakeConnectionDelay;
    /**
     * Set by the reader on every frame; the fake-connection check compares it with the send time.
     */
    private volatile long mLastReceiveTime;

    private volatile IPacketReceiveCallback mPacketCallback;
    private volatile ILinkEventCallback mLinkEventCallback;
    private volatile IPushNotifierCallback mPushNotifierCallback;

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /**
     * Lets the callback lambdas throw RemoteException, which notifyClient catches.
     */
    private interface RemoteCall {
        void run() throws RemoteException;
    }

    /**
     * Queues the call on the notifier. A RemoteException or RuntimeException from the client is
     * only logged, so one bad call does not stop later ones; after shutdown, execute is rejected
     * and the event is dropped.
     */
    private void notifyClient(RemoteCall call) {
        try {
            mNotifier.execute(() -> {
                try {
                    call.run();
                } catch (RemoteException | RuntimeException e) {
                    KwaiLinkLog.e(TAG, "callback failed " + e);
                }
            });
        } catch (RuntimeException e) {
            // shut down
        }
    }

    private void notifyLinkEvent(RemoteCall call) {
        // Checked only when queuing; the queued lambdas read mLinkEventCallback again when they
        // run.
        if (mLinkEventCallback != null) {
            notifyClient(call);
        }
    }

    /** A packet waiting for its reply, or, while disconnected, for the connection. */
    private static final class Pending {
        final PacketData packet;
        final ISendPacketCallback callback;
        final int timeoutMs;
        /**
         * The reply time-out while the entry is in mPending, or the cache time-out while it is in
         * mCached; volatile because it is set on one thread and cancelled on another.
         */
        volatile ScheduledFuture<?> timer;

        Pending(PacketData packet, ISendPacketCallback callback, int timeoutMs) {
            this.packet = packet;
            this.callback = callback;
            this.timeoutMs = timeoutMs;
        }
    }

    /**
     * One socket with the generation that opened it; a reader compares that generation with
     * mGeneration to tell whether it is still the link.
     */
    private static final class Connection {
        final int generation;
        final Socket socket;
        final ServerProfile server;
        final DataInputStream in;
        final DataOutputStream out;

        Connection(int generation, Socket socket, ServerProfile server) throws IOException {
            this.generation = generation;
            this.socket = socket;
            this.server = server;
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void write(PacketData packet) throws IOException {
            // Binder threads, the timer and the notifier may all write; the lock keeps their
            // frames from interleaving on the stream.
            synchronized (out) {
                new LinkFrame(packet, false).writeTo(out);
            }
        }

        /**
         * Closing the socket makes the reader's blocked read throw, so runConnection ends; by then
         * the generation has moved on and connectionLost ignores it.
         */
        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closing
            }
        }
    }

    // ---------------------------------------------------------------- state and connection

    private boolean isLoggedIn() {
        // Logged in means a service token is held; the session key is not needed for this.
        return !TextUtils.isEmpty(mServiceToken);
    }

    private void setState(int newState) {
        setState(newState, -1);
    }

    /**
     * Sets the state; with a generation (not -1), only while that connection is the current one.
     */
    private void setState(int newState, int generation) {
        final int oldState;
        // The old state is read and set under the lock, so two threads cannot both report the same
        // change; the event is queued after the lock is released.
        synchronized (mLock) {
            oldState = mState;
            // With a generation, a state change from a replaced connection is dropped instead of
            // overwriting the newer one's state.
            if (oldState == newState || (generation != -1 && generation != mGeneration)) {
                return;
            }
            mState = newState;
        }
        KwaiLinkLog.w(TAG, "state " + oldState + " -> " + newState);
        notifyLinkEvent(() -> mLinkEventCallback.onLinkEventConnectStateChanged(oldState, newState));
    }

    /**
     * Drops the connection there is and connects again on a new thread, if there are credentials.
     */
    private void connect() {
        // Closing first means there is never more than one connection; without credentials this
        // only closes it and leaves mState as it was.
        final int generation;
        synchronized (mLock) {
            closeConnectionLocked();
            if (!isLoggedIn()) {
                return;
            }
            generation = ++mGeneration;
        }
        // Passing the generation keeps a faster later connect from being overwritten with
        // CONNECTING.
        setState(STATE_CONNECTING, generation);
        daemon(() -> runConnection(generation), "kwailink-io").start();
    }

    /**
     * Caller holds mLock. Raising the generation makes the reader, heartbeat and retry tasks of
     * the old connection stale, and clearing the key makes hasServiceTokeAndSessionKey false;
     * mState is left for the caller to set.
     */
    private void closeConnectionLocked() {
        mGeneration++;
        mSessionKey = null;
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    private boolean isCurrent(int generation) {
        synchronized (mLock) {
            return generation == mGeneration;
        }
    }

    /**
     * The servers to try, in order: the last one that worked on this network, the best measured
     * ones, the backup IPs (the server's, else the app's), the backup host; an entry without a
     * port is tried on each available port.
     */
    private List<ServerProfile> getServerCandidates() {
        KwaiLinkIpInfoManager ipInfo = KwaiLinkIpInfoManager.getInstance();
        int[] ports = ipInfo.getAvailablePortAry();
        // Keyed by server.toString(); putting an existing key keeps its first place in a
        // LinkedHashMap, so a server found in two lists is tried once, at its earliest position.
        Map<String, ServerProfile> candidates = new LinkedHashMap<>();
        RecentlyServerData recently = ipInfo.getRecentlyServerList();
        if (recently != null) {
            addCandidate(candidates, recently.getRecentlyServer(), ports);
        }
        OptimumServerData optimum = ipInfo.getOptimumServerList();
        if (optimum != null) {
            for (ServerProfile server : optimum.getOptimumServers()) {
                addCandidate(candidates, server, ports);
            }
        }
        List<ServerProfile> backups = ipInfo.getBackupServerList();
        if (backups != null) {
            for (ServerProfile server : backups) {
                addCandidate(candidates, server, ports);
            }
        }
        // Port 0 sends the backup host through the port loop of addCandidate; with ports {80, 443}
        // it becomes host:80 then host:443.
        addCandidate(candidates, new ServerProfile(ipInfo.getBackupHost(), 0), ports);
        return new ArrayList<>(candidates.values());
    }

    private static void addCandidate(Map<String, ServerProfile> candidates, ServerProfile server, int[] ports) {
        // A null or invalid server is skipped; with an empty port array, an entry without a port
        // adds nothing.
        if (server == null || !server.isValid()) {
            return;
        }
        if (server.getServerPort() > 0) {
            candidates.put(server.toString(), server);
        } else {
            for (int port : ports) {
                ServerProfile withPort = new ServerProfile(server.getServerIP(), port);
                candidates.put(withPort.toString(), withPort);
            }
        }
    }

    /**
     * Runs on its own kwailink-io thread for one generation: first socket that connects wins, then
     * handshake, then reading until the stream fails.
     */
    private void runConnection(int generation) {
        Connection connection = null;
        for (ServerProfile server : getServerCandidates()) {
            // A connect, init or logoff during the attempts raises the generation, and this loop
            // stops before the next server.
            if (!isCurrent(generation)) {
                return;
            }
            Socket socket = new Socket();
            try {
                // Each candidate gets the whole connection time-out, so a list of N dead servers
                // can take N times that before connectionLost.
                socket.connect(new InetSocketAddress(server.getServerIP(), server.getServerPort()),
                        ConfigManager.getConnectionTimeout());
                connection = new Connection(generation, socket, server);
                break;
            } catch (IOException | RuntimeException e) {
                KwaiLinkLog.w(TAG, "connect " + server + " failed: " + e.getMessage());
                try {
                    // A socket that failed to connect is closed here, because no Connection owns
                    // it.
                    socket.close();
                } catch (IOException ignored) {
                    // closing
                }
            }
        }
        if (connection == null) {
            // False, because nothing was written on this generation.
            connectionLost(generation, false);
            return;
        }
        synchronized (mLock) {
            // The generation moved on while connecting, so the fresh socket is closed rather than
            // replacing the newer connection.
            if (generation != mGeneration) {
                connection.close();
                return;
            }
            // Set before the handshake, but mState is still CONNECTING, so write() refuses client
            // packets until the handshake sets CONNECTED.
            mConnection = connection;
        }
        try {
            if (!handshake(connection)) {
                // The handshake was refused or superseded and has already cleaned up, or a newer
                // connection owns the state.
                return;
            }
            while (true) {
                // Blocks with no socket time-out (reset to 0 in the handshake); a silent server is
                // noticed only by the heartbeat or the fake-connection check.
                LinkFrame frame = LinkFrame.read(connection.in);
                mLastReceiveTime = System.currentTimeMillis();
                dispatch(frame);
            }
        } catch (StreamCorruptedException e) {
            KwaiLinkLog.e(TAG, "invalid packet " + e.getMessage());
            // The invalid-packet event is sent only for the current connection; the generation is
            // then handed to connectionLost.
            if (isCurrent(generation)) {
                notifyLinkEvent(() -> mLinkEventCallback.onLinkEventInvalidPacket());
            }
            connectionLost(generation, true);
        } catch (IOException | JSONException e) {
            // Includes the read that throws because closeConnectionLocked closed this socket;
            // connectionLost then sees an older generation and returns.
            KwaiLinkLog.w(TAG, "connection closed: " + e.getMessage());
            connectionLost(generation, true);
        }
    }

    /**
     * Sends the credentials and waits for the answer: a session key, or a refusal of the token.
     */
    private boolean handshake(Connection connection) throws IOException, JSONException {
        // Read once, so a setClientAppInfo running meanwhile cannot mix two apps' fields in one
        // request.
        ClientAppInfo appInfo = mClientAppInfo;
        JSONObject request = new JSONObject();
        request.put("uid", mUid);
        request.put("serviceToken", mServiceToken);
        request.put("instanceId", ConfigManager.getInstanceId());
        if (appInfo != null) {
            request.put("appId", appInfo.getAppId());
            request.put("appName", appInfo.getAppName());
            request.put("appVersion", appInfo.getAppVersion());
        }
        request.put("pushTokens", pushTokensJson());
        PacketData packet = new PacketData();
        packet.setCommand(LinkFrame.CMD_HANDSHAKE);
        packet.setData(request.toString().getBytes(StandardCharsets.UTF_8));
        connection.write(packet);
        // The time-out covers only the handshake reply; a server that does not answer in time
        // throws SocketTimeoutException, which connectionLost handles like any I/O failure.
        connection.socket.setSoTimeout(ConfigManager.getRequestTimeout());
        PacketData reply = LinkFrame.read(connection.in).packet;
        connection.socket.setSoTimeout(0);
        if (reply.getErrorCode() != 0) {
            KwaiLinkLog.w(TAG, "handshake refused " + reply.getErrorCode() + " " + reply.getErrorMsg());
            synchronized (mLock) {
                // A superseded connection's refusal leaves the current credentials alone.
                if (connection.generation != mGeneration) {
                    return false;
                }
                // Without a token, connect returns early, so no retry runs until init brings new
                // credentials.
                mServiceToken = null;
                closeConnectionLocked();
            }
            // Cached packets cannot go out before a new token arrives, so they fail now instead of
            // at their cache time-out.
            failCached(CODE_NOT_CONNECTED, "service token refused");
            setState(STATE_DISCONNECTED);
            notifyLinkEvent(() -> mLinkEventCallback.onLinkEventInvalidServiceToken());
            // the client renews its token; the link asks for it again after a pause
            mTimer.schedule(() -> notifyLinkEvent(() -> mLinkEventCallback.onLinkEventGetServiceToken()),
                    nextRetryDelay(), TimeUnit.MILLISECONDS);
            return false;
        }
        // A reply without sessionKey makes getString throw JSONException, which runConnection
        // treats as a lost connection.
        JSONObject json = new JSONObject(new String(reply.getData(), StandardCharsets.UTF_8));
        synchronized (mLock) {
            if (connection.generation != mGeneration) {
                return false;
            }
            mSessionKey = json.getString("sessionKey");
            // An accepted handshake restarts the reconnect pauses at 1 s.
            mRetryCount = 0;
        }
        ConfigManager.updateInstanceId(json.optLong("instanceId", ConfigManager.getInstanceId()));
        // optInt gives 0 when the reply has no heartbeatMs.
        KwaiLinkGlobal.setHeartBeatInterval(json.optInt("heartbeatMs"));
        onServerTime(json.optLong("serverTime"));
        // Remembered as the recent server, so the next getServerCandidates tries it first.
        KwaiLinkIpInfoManager.getInstance().setRecentlyServer(connection.server);
        // Order matters: write() accepts packets only after CONNECTED is set, so the heartbeat and
        // the flush of the cache must come after this.
        setState(STATE_CONNECTED, connection.generation);
        scheduleHeartbeat(connection.generation);
        flushCached();
        return true;
    }

    private void onServerTime(long serverTime) {
        // A zero or missing time keeps the last offset. Example: server 1 000 500, local 1 000
        // 000, offset 500.
        if (serverTime > 0) {
            mTimeOffset = serverTime - System.currentTimeMillis();
        }
    }

    private int nextRetryDelay() {
        synchronized (mLock) {
            // Pause before mRetryCount is raised: counts 0 to 4 give 1, 2, 4, 8 and 16 s; from 5
            // on, 32 s is capped to 30 s.
            int delay = Math.min(MAX_RECONNECT_DELAY, 1000 << Math.min(mRetryCount, 5));
            mRetryCount++;
            return delay;
        }
    }

    /**
     * The connection of this generation failed or closed: what waits for a reply fails, and the
     * link connects again after a pause that grows with each failure.
     */
    private void connectionLost(int generation, boolean failInFlight) {
        synchronized (mLock) {
            // Only the first report of a generation takes effect; the reader and the heartbeat may
            // both report the same failure.
            if (generation != mGeneration) {
                return;
            }
            closeConnectionLocked();
        }
        // Fails the replies being waited for outside the lock; the cache is kept for the next
        // connection.
        if (failInFlight) {
            failInFlight(CODE_CONNECTION_LOST, "connection lost");
        }
        final int retryGeneration;
        synchronized (mLock) {
            // The generation after closing; a connect, init or logoff during the pause raises it
            // and the retry does nothing.
            retryGeneration = mGeneration;
        }
        setState(STATE_DISCONNECTED, retryGeneration);
        // After shutdown the timer rejects the task and no retry is made.
        try {
            mTimer.schedule(() -> {
                if (isCurrent(retryGeneration) && mState == STATE_DISCONNECTED) {
                    connect();
                }
            }, nextRetryDelay(), TimeUnit.MILLISECONDS);
        } catch (RuntimeException e) {
            // shut down
        }
    }

    private void scheduleHeartbeat(int generation) {
        // Read at each scheduling, so a change of setBackground applies from the next beat; in the
        // background the interval is doubled.
        int interval = ConfigManager.getHeartBeatIntervalInMillis() * (mBackground ? 2 : 1);
        mTimer.schedule(() -> {
            // A stale or disconnected beat ends this chain; each handshake starts its own chain.
            if (!isCurrent(generation) || mState != STATE_CONNECTED) {
                return;
            }
            PacketData keepAlive = new PacketData();
            keepAlive.setCommand(LinkFrame.CMD_KEEP_ALIVE);
            keepAlive.setData(new byte[0]);
            // If write refuses, neither callback runs and the chain ends; otherwise the reply
            // schedules the next beat and a failure or time-out ends the connection.
            write(new Pending(keepAlive, new ISendPacketCallback.Stub() {
                @Override
                public void onResponse(PacketData packetData) {
                    try {
                        onServerTime(new JSONObject(new String(packetData.getData(), StandardCharsets.UTF_8)).optLong("serverTime"));
                    } catch (JSONException e) {
                        // no time in this answer
                    }
                    // Runs on the notifier thread; the next interval counts from the reply, so
                    // only one beat of a connection waits at a time.
                    scheduleHeartbeat(generation);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    connectionLost(generation, true);
                }
            }, ConfigManager.getRequestTimeout()));
        }, interval, TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- packets

    private void dispatch(LinkFrame frame) {
        // Runs on the reader thread, in frame order.
        final PacketData packet = frame.packet;
        if (frame.push) {
            dispatchPush(packet);
            return;
        }
        // A fragment that is not the last keeps the entry so the later ones find it; for seq 7
        // sent in three fragments, the first two use get, the third removes, and the callback runs
        // three times.
        Pending pending = packet.isFragment() && !packet.isLastFragment()
                ? mPending.get(packet.getSeqNo()) : mPending.remove(packet.getSeqNo());
        // Also a reply after its time-out or after cancelSend, whose entry is already gone.
        if (pending == null) {
            KwaiLinkLog.w(TAG, "reply without request (late?) seq=" + packet.getSeqNo());
            return;
        }
        // The time-out is stopped only at the last fragment, so it bounds the whole reply.
        if (pending.timer != null && (!packet.isFragment() || packet.isLastFragment())) {
            pending.timer.cancel(false);
        }
        if (pending.callback != null) {
            notifyClient(() -> pending.callback.onResponse(packet));
        }
    }

    private void dispatchPush(PacketData packet) {
        String command = packet.getCommand();
        String text = new String(packet.getData(), StandardCharsets.UTF_8);
        // A kickoff fails everything with CODE_LOGOFF and closes the link before the relogin
        // event; the closed socket ends this reader, whose report is then stale.
        if (LinkFrame.PUSH_KICKOFF.equals(command)) {
            KwaiLinkLog.w(TAG, "kicked off: " + packet.getErrorMsg());
            dropSession(CODE_LOGOFF, "kicked off");
            notifyLinkEvent(() -> mLinkEventCallback.onLinkEventRelogin(packet.getErrorCode(), packet.getErrorMsg()));
        } else if (LinkFrame.PUSH_UPLOAD_LOG.equals(command)) {
            if (mPushNotifierCallback != null) {
                notifyClient(() -> mPushNotifierCallback.onUploadLog(text));
            }
        } else if (command.startsWith(LinkFrame.PUSH_NOTIFIER_PREFIX)) {
            // The rest of the command after the prefix names the push for the client.
            String name = command.substring(LinkFrame.PUSH_NOTIFIER_PREFIX.length());
            if (mPushNotifierCallback != null) {
                notifyClient(() -> mPushNotifierCallback.onOtherPushNotifierData(name, text));
            }
        } else if (mPacketCallback != null) {
            // a list of its own: the receiver takes the fragments out of it
            notifyClient(() -> mPacketCallback.onReceive(new ArrayList<>(Collections.singletonList(packet))));
        }
    }

    /**
     * Writes the packet and waits for its reply until its time-out; false when there is no
     * connection to write to.
     */
    private boolean write(Pending pending) {
        // Read once, so a connection replaced meanwhile is written to at most once; while
        // CONNECTING, client packets are refused.
        Connection connection = mConnection;
        if (connection == null || mState != STATE_CONNECTED) {
            return false;
        }
        final long seq = pending.packet.getSeqNo();
        // Registered before the write, so a reply that comes back at once finds its entry.
        mPending.put(seq, pending);
        try {
            pending.timer = mTimer.schedule(() -> {
                // remove(seq, pending) fails only this entry; when a reply or failInFlight has
                // already taken it, the callback is not called twice.
                if (mPending.remove(seq, pending)) {
                    fail(pending.callback, CODE_TIMEOUT, "time out");
                }
            }, pending.timeoutMs, TimeUnit.MILLISECONDS);
            connection.write(pending.packet);
        } catch (IOException | RuntimeException e) {
            // On failure the entry and its time-out are undone without a callback; the caller
            // caches or fails the packet.
            mPending.remove(seq);
            if (pending.timer != null) {
                pending.timer.cancel(false);
            }
            return false;
        }
        // One check per send: if no frame of any kind came back within the delay and this is still
        // the connection, it is lost. Example: delay 5000, sent at t, last frame at t-100, so at
        // t+5000 it is dropped.
        if (mCheckFakeConnection) {
            final long sentAt = System.currentTimeMillis();
            mTimer.schedule(() -> {
                if (mLastReceiveTime < sentAt && mConnection == connection) {
                    KwaiLinkLog.w(TAG, "nothing came back: fake connection");
                    connectionLost(connection.generation, true);
                }
            }, mFakeConnectionDelay, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    private void fail(ISendPacketCallback callback, int code, String msg) {
        if (callback != null) {
            notifyClient(() -> callback.onFailed(code, msg));
        }
    }

    private void failInFlight(int code, String msg) {
        // Keys are copied and each entry removed singly; a reply or time-out that gets an entry
        // first leaves null here, so each callback fails once.
        for (Long seq : new ArrayList<>(mPending.keySet())) {
            Pending pending = mPending.remove(seq);
            if (pending != null) {
                if (pending.timer != null) {
                    pending.timer.cancel(false);
                }
                fail(pending.callback, code, msg);
            }
        }
    }

    private void failCached(int code, String msg) {
        // The cache time-outs are already stopped by takeCached, so these fail once, with this
        // code.
        for (Pending pending : takeCached()) {
            fail(pending.callback, code, msg);
        }
    }

    /** Sends what was kept while the link was down. */
    private void flushCached() {
        for (Pending pending : takeCached()) {
            // A packet whose write fails now fails with CODE_CONNECTION_LOST rather than going
            // back into the cache.
            if (!write(pending)) {
                fail(pending.callback, CODE_CONNECTION_LOST, "connection lost");
            }
        }
    }

    /** Takes what was kept while the link was down, and stops its time-outs. */
    private List<Pending> takeCached() {
        List<Pending> cached;
        // Copied and cleared under the lock; the time-outs are cancelled afterwards, and a
        // time-out that runs meanwhile finds its entry gone and does nothing.
        synchronized (mLock) {
            cached = new ArrayList<>(mCached);
            mCached.clear();
        }
        for (Pending pending : cached) {
            // Never null here: send adds each entry and sets its timer inside the same lock.
            pending.timer.cancel(false);
        }
        return cached;
    }

    /** Forgets the credentials and the connection; what waits fails with the code. */
    private void dropSession(int code, String msg) {
        // The credentials go first, so connect and the retries refuse to reconnect; the packets
        // fail next, then the state is reported.
        synchronized (mLock) {
            mServiceToken = null;
            mUid = null;
            closeConnectionLocked();
        }
        failInFlight(code, msg);
        failCached(code, msg);
        setState(STATE_DISCONNECTED);
    }

    private JSONArray pushTokensJson() {
        JSONArray array = new JSONArray();
        // The stored tokens, sent in the handshake and by setPushTokenList.
        for (PushTokenInfo info : ConfigManager.getPushTokenInfoList()) {
            array.put(info.toJSONObject());
        }
        return array;
    }

    /** Stops every thread of the session (the service is destroyed). */
    public void shutdown() {
        // The connection is closed first, so the reader ends; afterwards pending tasks never run,
        // and later schedule or execute calls are rejected.
        synchronized (mLock) {
            closeConnectionLocked();
        }
        mTimer.shutdownNow();
        mNotifier.shutdownNow();
    }

    // ---------------------------------------------------------------- IService

    @Override
    public int getKwaiLinkConnectState() {
        return mState;
    }

    @Override
    public boolean hasServiceTokeAndSessionKey() {
        // True only after an accepted handshake and until the connection closes or the token is
        // dropped.
        return isLoggedIn() && !TextUtils.isEmpty(mSessionKey);
    }

    @Override
    public void setBackground(boolean isBackground) {
        mBackground = isBackground;
    }

    @Override
    public void forceReconnet() {
        // Closes and reconnects even when connected; without credentials it only closes.
        connect();
    }

    /** Forgets the servers learnt so far (e.g. of another environment) and connects again. */
    @Override
    public void resetKwaiLink() {
        KwaiLinkIpInfoManager.getInstance().clearAll();
        connect();
    }

    @Override
    public void logoff() {
        // A best-effort logoff packet, with no reply awaited; it can go out during the handshake
        // too, as mConnection is set before it.
        Connection connection = mConnection;
        if (connection != null) {
            PacketData packet = new PacketData();
            packet.setCommand(LinkFrame.CMD_LOGOFF);
            packet.setData(new byte[0]);
            try {
                connection.write(packet);
            } catch (IOException e) {
                // the session ends anyway
            }
        }
        dropSession(CODE_LOGOFF, "logoff");
    }

    @Override
    public void dumpLinkHeap(String path) {
        try {
            Debug.dumpHprofData(path);
        } catch (IOException | RuntimeException e) {
            KwaiLinkLog.e(TAG, "dumpLinkHeap failed " + e.getMessage());
        }
    }

    @Override
    public void setPushTokenList(List<PushTokenInfo> list) {
        // Always stored for the next handshake; sent at once only when connected with a non-empty
        // list, with no callback, so a failure is not reported.
        ConfigManager.updatePushTokenInfoList(list);
        if (list != null && !list.isEmpty() && mState == STATE_CONNECTED) {
            PacketData packet = new PacketData();
            packet.setCommand(LinkFrame.CMD_PUSH_TOKEN);
            packet.setData(pushTokensJson().toString().getBytes(StandardCharsets.UTF_8));
            write(new Pending(packet, null, ConfigManager.getRequestTimeout()));
        }
    }

    /**
     * The account's credentials (user id, service token, security); new ones start a new
     * connection.
     */
    @Override
    public void init(String uid, String serviceToken, String security) {
        synchronized (mLock) {
            // The same credentials are ignored while connecting or connected; while disconnected
            // they start a new attempt at once and restart the pauses at 1 s.
            if (TextUtils.equals(uid, mUid) && TextUtils.equals(serviceToken, mServiceToken)
                    && mState != STATE_DISCONNECTED) {
                return;
            }
            mUid = uid;
            mServiceToken = serviceToken;
            mRetryCount = 0;
        }
        connect();
    }

    @Override
    public void setCountryCode(String countryCode, KwaiLinkDefaultServerInfo defaultServerInfo) {
        KwaiLinkIpInfoManager ipInfo = KwaiLinkIpInfoManager.getInstance();
        if (!ipInfo.isSameCountryCode(countryCode)) {
            ipInfo.setCountryCode(countryCode);
        }
        ipInfo.setKwaiLinkDefaultServerInfo(defaultServerInfo);
    }

    @Override
    public String getMasterSessionServerAddress() {
        Connection connection = mConnection;
        // Only while CONNECTED; null during the handshake or when down.
        return connection != null && mState == STATE_CONNECTED ? connection.server.toString() : null;
    }

    @Override
    public long getNtpSynchronizedTime() {
        // Local time plus the server offset; with an offset of 500, a local 1 000 000 reads as 1
        // 000 500.
        return System.currentTimeMillis() + mTimeOffset;
    }

    @Override
    public void setClientAppInfo(ClientAppInfo clientAppInfo) {
        mClientAppInfo = clientAppInfo;
    }

    /**
     * With check on, a send that nothing answers within delay ms counts the connection as dead.
     */
    @Override
    public void setCheckFakeConnection(boolean check, int delay) {
        mFakeConnectionDelay = delay;
        // A delay of zero or less turns the check off whatever check says.
        mCheckFakeConnection = check && delay > 0;
    }

    @Override
    public void setPushNotifierCallBack(IPushNotifierCallback callback) {
        mPushNotifierCallback = callback;
    }

    @Override
    public void setPacketReceiveCallBack(IPacketReceiveCallback callback) {
        mPacketCallback = callback;
    }

    /**
     * A link without credentials asks the new listener for them at once.
     */
    @Override
    public void setLinkEventCallBack(ILinkEventCallback callback) {
        mLinkEventCallback = callback;
        if (!isLoggedIn()) {
            // Queued on the notifier, and only when no token is held.
            notifyLinkEvent(() -> callback.onLinkEventGetServiceToken());
        }
    }

    @Override
    public void send(PacketData packetData, int timeoutMs, int cacheTimeoutMs, ISendPacketCallback callback, boolean isGuaranteed) {
        // Checks, in order: credentials, then size, then a direct write; a guaranteed packet is
        // cached only when the write fails.
        if (packetData == null) {
            return;
        }
        if (!isLoggedIn()) {
            notifyLinkEvent(() -> mLinkEventCallback.onLinkEventIgnoreActionDueToLogoff());
            fail(callback, CODE_LOGOFF, "not logged in");
            return;
        }
        // Only the data length counts; null data passes.
        if (packetData.getData() != null && packetData.getData().length > ConfigManager.getMaxPacketSize()) {
            fail(callback, CODE_TOO_LARGE, "packet too large");
            return;
        }
        // A time-out of zero or less takes the configured request time-out.
        Pending pending = new Pending(packetData, callback, timeoutMs > 0 ? timeoutMs : ConfigManager.getRequestTimeout());
        if (write(pending)) {
            return;
        }
        // A packet that is not guaranteed fails at once, without starting a connection.
        if (!isGuaranteed) {
            fail(callback, CODE_NOT_CONNECTED, "not connected");
            return;
        }
        // Added and given its timer inside one lock, so takeCached never sees a cached entry
        // without a timer.
        synchronized (mLock) {
            mCached.add(pending);
            // kept until the link is up again, or fails when that takes longer than cacheTimeoutMs
            pending.timer = mTimer.schedule(() -> {
                boolean removed;
                synchronized (mLock) {
                    removed = mCached.remove(pending);
                }
                if (removed) {
                    fail(callback, CODE_NOT_CONNECTED, "not connected");
                }
            }, cacheTimeoutMs > 0 ? cacheTimeoutMs : ConfigManager.getRequestCachedTimeOut(), TimeUnit.MILLISECONDS);
        }
        // Disconnected starts a connection; CONNECTED means the handshake flushed between the
        // failed write and caching, so it is flushed here or it would wait out its cache time-out;
        // CONNECTING leaves it to the handshake.
        if (mState == STATE_DISCONNECTED) {
            connect();
        } else if (mState == STATE_CONNECTED) {
            // connected meanwhile, after the cache was sent
            flushCached();
        }
    }

    @Override
    public void cancelSend(PacketData packetData) {
        if (packetData == null) {
            return;
        }
        // Cancelling calls no callback; a reply that arrives later is dropped as one without a
        // request.
        Pending pending = mPending.remove(packetData.getSeqNo());
        if (pending == null) {
            synchronized (mLock) {
                for (Pending cached : mCached) {
                    // Matches by sequence number; with several cached packets of the same number,
                    // the last one is taken.
                    if (cached.packet.getSeqNo() == packetData.getSeqNo()) {
                        pending = cached;
                    }
                }
                mCached.remove(pending);
            }
        }
        if (pending != null && pending.timer != null) {
            pending.timer.cancel(false);
        }
    }
}
