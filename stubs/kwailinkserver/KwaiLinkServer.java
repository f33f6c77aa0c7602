/*
 * STAND-IN for the KwaiLink access server, the long-connection gateway that the app's link
 * service (com.kwai.chat.kwailink.service) connects to. It listens on 127.0.0.1 only and speaks
 * the link's framing (LinkFrame): the handshake checks the service token and opens a session for
 * the user, keep-alive answers with the server time, and the app's commands are answered from
 * their request: Profile.Get and Profile.Update on an in-memory profile store, Client.Config.Get
 * with the configs newer than the client's versions. Replies larger than the fragment size are
 * split into fragments. It can push to a user: data packets, the log clean-up request and the
 * kick-off.
 */
package kwailinkserver;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.newproduct.game.virtual.life.nano.VirtualLifeConfig;
import com.kuaishou.newproduct.game.virtual.life.nano.VirtualLifeProfile;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.service.LinkFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class KwaiLinkServer implements Closeable {
    public static final int DEFAULT_PORT = 6443;
    /** result codes of this server */
    public static final int CODE_INVALID_TOKEN = 401;
    public static final int CODE_NO_SESSION = 403;
    public static final int CODE_UNKNOWN_COMMAND = 404;
    public static final int CODE_BAD_REQUEST = 400;
    /** fields of Profile.Update's updateFiled */
    static final int FIELD_NAME = 1;
    static final int FIELD_AVATAR = 2;
    static final int FIELD_GENDER = 3;
    private static final int MAX_CONNECTIONS = 16;
    private static final int HEARTBEAT_MS = 60 * 1000;

    private final ServerSocket mServerSocket;
    private final List<Connection> mConnections = new CopyOnWriteArrayList<>();
    private final Set<String> mRevokedTokens = ConcurrentHashMap.newKeySet();
    private final Map<Long, VirtualLifeProfile.BasicProfile> mProfiles = new ConcurrentHashMap<>();
    private final Map<String, VirtualLifeConfig.ClientConfig> mConfigs = new ConcurrentHashMap<>();
    private final Map<String, Integer> mConfigVersions = new ConcurrentHashMap<>();
    private final AtomicLong mPushSeq = new AtomicLong();
    private volatile int mFragmentSize;
    private volatile boolean mHoldReplies;

    public KwaiLinkServer(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "kwailink-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** Replies larger than this many bytes are split into fragments (0: never). */
    public void setFragmentSize(int fragmentSize) {
        mFragmentSize = fragmentSize;
    }

    /** While on, requests are read and not answered (the client's time-out runs). */
    public void setHoldReplies(boolean hold) {
        mHoldReplies = hold;
    }

    /** A config that Client.Config.Get hands to clients holding an older version. */
    public void putClientConfig(String name, int version, String data) {
        VirtualLifeConfig.ClientConfig config = new VirtualLifeConfig.ClientConfig();
        config.name = name;
        config.data = data;
        mConfigs.put(name, config);
        mConfigVersions.put(name, version);
    }

    /** Later handshakes with this token are refused. */
    public void revokeToken(String token) {
        mRevokedTokens.add(token);
    }

    public boolean isOnline(String uid) {
        return find(uid) != null;
    }

    public void push(String uid, String command, byte[] data) throws IOException {
        PacketData packet = new PacketData();
        packet.setSeqNo(mPushSeq.incrementAndGet());
        packet.setCommand(command);
        packet.setData(data);
        session(uid).send(packet, true);
    }

    /** Asks the user's client to clean its logs, keeping those of the given days. */
    public void requestLogUpload(String uid, int... retentionDays) throws IOException {
        JSONObject json = new JSONObject();
        try {
            JSONArray days = new JSONArray();
            for (int day : retentionDays) {
                days.put(day);
            }
            json.put("logRetentionDays", days);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        push(uid, LinkFrame.PUSH_UPLOAD_LOG, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Kicks the user off: the client is told why, its session ends and its token is void. */
    public void kick(String uid, int code, String msg) throws IOException {
        Connection connection = session(uid);
        PacketData packet = new PacketData();
        packet.setSeqNo(mPushSeq.incrementAndGet());
        packet.setCommand(LinkFrame.PUSH_KICKOFF);
        packet.setErrorCode(code);
        packet.setErrorMsg(msg);
        packet.setData(new byte[0]);
        connection.send(packet, true);
        connection.uid = null;
        mRevokedTokens.add(connection.token);
    }

    /** Drops the user's connection, as a network failure would. */
    public void disconnect(String uid) throws IOException {
        session(uid).close();
    }

    private Connection session(String uid) throws IOException {
        Connection connection = find(uid);
        if (connection == null) {
            throw new IOException("no session for " + uid);
        }
        return connection;
    }

    private Connection find(String uid) {
        for (Connection connection : mConnections) {
            if (uid != null && uid.equals(connection.uid)) {
                return connection;
            }
        }
        return null;
    }

    @Override
    public void close() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // closing
        }
        for (Connection connection : mConnections) {
            connection.close();
        }
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                Socket socket = mServerSocket.accept();
                if (mConnections.size() >= MAX_CONNECTIONS) {
                    socket.close();
                    continue;
                }
                Connection connection = new Connection(socket);
                mConnections.add(connection);
                Thread thread = new Thread(connection::readLoop, "kwailink-stub-conn");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private final class Connection {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        volatile String uid;
        volatile String token;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        void readLoop() {
            try {
                while (true) {
                    PacketData request = LinkFrame.read(in).packet;
                    PacketData reply = handle(this, request);
                    if (reply != null && !mHoldReplies) {
                        reply.setSeqNo(request.getSeqNo());
                        reply.setCommand(request.getCommand());
                        if (reply.getData() == null) {
                            reply.setData(new byte[0]);
                        }
                        send(reply, false);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Writes the packet, split into fragments when it is larger than the fragment size. */
        void send(PacketData packet, boolean push) throws IOException {
            byte[] data = packet.getData();
            int size = mFragmentSize;
            synchronized (out) {
                if (size <= 0 || data.length <= size) {
                    new LinkFrame(packet, push).writeTo(out);
                    return;
                }
                for (int offset = 0, index = 0; offset < data.length; offset += size, index++) {
                    PacketData fragment = new PacketData();
                    fragment.setSeqNo(packet.getSeqNo());
                    fragment.setCommand(packet.getCommand());
                    fragment.setErrorCode(packet.getErrorCode());
                    fragment.setErrorMsg(packet.getErrorMsg());
                    fragment.setData(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + size)));
                    fragment.setFragment(true);
                    fragment.setFragmentSeq(index);
                    fragment.setLastFragment(offset + size >= data.length);
                    new LinkFrame(fragment, push).writeTo(out);
                }
            }
        }

        void close() {
            mConnections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closing
            }
        }
    }

    private static PacketData error(int code, String msg) {
        PacketData reply = new PacketData();
        reply.setErrorCode(code);
        reply.setErrorMsg(msg);
        return reply;
    }

    private static PacketData reply(byte[] data) {
        PacketData reply = new PacketData();
        reply.setData(data);
        return reply;
    }

    private static PacketData reply(JSONObject json) {
        return reply(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The answer to one request of the connection, or null for none. */
    PacketData handle(Connection connection, PacketData request) {
        String command = request.getCommand();
        try {
            if (LinkFrame.CMD_HANDSHAKE.equals(command)) {
                return handshake(connection, new JSONObject(new String(request.getData(), StandardCharsets.UTF_8)));
            }
            if (connection.uid == null) {
                return error(CODE_NO_SESSION, "no session");
            }
            switch (command) {
                case LinkFrame.CMD_KEEP_ALIVE:
                    return reply(new JSONObject().put("serverTime", System.currentTimeMillis()));
                case LinkFrame.CMD_LOGOFF:
                    connection.uid = null;
                    return null;
                case LinkFrame.CMD_PUSH_TOKEN:
                    return reply(new byte[0]);
                case "Profile.Get":
                    return profileGet(VirtualLifeProfile.ProfileGetRequest.parseFrom(request.getData()));
                case "Profile.Update":
                    return profileUpdate(Long.parseLong(connection.uid),
                            VirtualLifeProfile.ProfileUpdateRequest.parseFrom(request.getData()));
                case "Client.Config.Get":
                    return configGet(VirtualLifeConfig.ClientConfigGetRequest.parseFrom(request.getData()));
                default:
                    return error(CODE_UNKNOWN_COMMAND, "unknown command " + command);
            }
        } catch (JSONException | InvalidProtocolBufferNanoException | NumberFormatException e) {
            return error(CODE_BAD_REQUEST, "bad request: " + e.getMessage());
        }
    }

    private PacketData handshake(Connection connection, JSONObject request) throws JSONException {
        String uid = request.optString("uid");
        String token = request.optString("serviceToken");
        if (uid.isEmpty() || token.isEmpty() || mRevokedTokens.contains(token)) {
            return error(CODE_INVALID_TOKEN, "invalid service token");
        }
        for (Connection other : mConnections) {
            if (other != connection && uid.equals(other.uid)) {
                other.uid = null;
            }
        }
        connection.uid = uid;
        connection.token = token;
        long instanceId = request.optLong("instanceId");
        return reply(new JSONObject()
                .put("sessionKey", UUID.randomUUID().toString())
                .put("instanceId", instanceId > 0 ? instanceId : Math.abs(UUID.randomUUID().getMostSignificantBits()))
                .put("serverTime", System.currentTimeMillis())
                .put("heartbeatMs", HEARTBEAT_MS));
    }

    private PacketData profileGet(VirtualLifeProfile.ProfileGetRequest request) {
        VirtualLifeProfile.BasicProfile basic = mProfiles.get(request.userId);
        VirtualLifeProfile.ProfileGetResponse response = new VirtualLifeProfile.ProfileGetResponse();
        response.userProfile = new VirtualLifeProfile.UserProfile();
        response.userProfile.basicProfile = basic != null ? basic : new VirtualLifeProfile.BasicProfile();
        return reply(MessageNano.toByteArray(response));
    }

    private PacketData profileUpdate(long uid, VirtualLifeProfile.ProfileUpdateRequest request) {
        if (request.userProfile == null || request.userProfile.basicProfile == null) {
            return error(CODE_BAD_REQUEST, "no profile");
        }
        VirtualLifeProfile.BasicProfile given = request.userProfile.basicProfile;
        VirtualLifeProfile.BasicProfile stored = mProfiles.computeIfAbsent(uid, k -> new VirtualLifeProfile.BasicProfile());
        synchronized (stored) {
            for (int field : request.updateFiled) {
                if (field == FIELD_NAME) {
                    stored.name = given.name;
                } else if (field == FIELD_AVATAR) {
                    stored.avatar = given.avatar;
                } else if (field == FIELD_GENDER) {
                    stored.gender = given.gender;
                }
            }
        }
        return reply(MessageNano.toByteArray(new VirtualLifeProfile.ProfileUpdateResponse()));
    }

    private PacketData configGet(VirtualLifeConfig.ClientConfigGetRequest request) {
        List<VirtualLifeConfig.ClientConfig> newer = new ArrayList<>();
        for (VirtualLifeConfig.ClientConfigParam param : request.clientConfigParam) {
            Integer version = mConfigVersions.get(param.name);
            if (version != null && version > param.version) {
                newer.add(mConfigs.get(param.name));
            }
        }
        VirtualLifeConfig.ClientConfigGetResponse response = new VirtualLifeConfig.ClientConfigGetResponse();
        response.clientConfig = newer.toArray(new VirtualLifeConfig.ClientConfig[0]);
        return reply(MessageNano.toByteArray(response));
    }
}
