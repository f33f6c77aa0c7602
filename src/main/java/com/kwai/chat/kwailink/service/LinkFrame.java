/*
 * Encodes and decodes one packet on the socket with Data streams. writeTo writes the fields in a
 * fixed order and flushes. read checks the magic and the data length before it builds the
 * PacketData and the push flag. The push flag is the only part of a frame held outside PacketData.
 */
package com.kwai.chat.kwailink.service;

import com.kwai.chat.kwailink.config.ConfigManager;
import com.kwai.chat.kwailink.data.PacketData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

/**
 * One packet on the link's socket. Big-endian: int magic, byte flags (1 fragment, 2 last
 * fragment, 4 push), long seqNo, int fragmentSeq, int errorCode, UTF command, UTF errorMsg,
 * int dataLength, data. Requests and their replies share the seqNo; pushes carry the push flag.
 */
public final class LinkFrame {
    public static final int MAGIC = 0x4B4C4E4B;
    static final int FLAG_FRAGMENT = 1;
    static final int FLAG_LAST_FRAGMENT = 2;
    static final int FLAG_PUSH = 4;

    /** link commands */
    public static final String CMD_HANDSHAKE = "Basic.Handshake";
    public static final String CMD_KEEP_ALIVE = "Basic.KeepAlive";
    public static final String CMD_LOGOFF = "Basic.Logoff";
    public static final String CMD_PUSH_TOKEN = "Basic.PushToken";
    /** pushes of the server that the link handles itself */
    public static final String PUSH_KICKOFF = "Push.Kickoff";
    public static final String PUSH_UPLOAD_LOG = "Push.UploadLog";
    public static final String PUSH_NOTIFIER_PREFIX = "Push.Notifier.";

    public final PacketData packet;
    public final boolean push;

    public LinkFrame(PacketData packet, boolean push) {
        this.packet = packet;
        this.push = push;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        // The flags combine as bits; for example, a push that is the last fragment gives 1|2|4 =
        // 7.
        int flags = (packet.isFragment() ? FLAG_FRAGMENT : 0) | (packet.isLastFragment() ? FLAG_LAST_FRAGMENT : 0)
                | (push ? FLAG_PUSH : 0);
        // Null data goes out as length 0 and comes back as an empty array.
        byte[] data = packet.getData() == null ? new byte[0] : packet.getData();
        out.writeInt(MAGIC);
        out.writeByte(flags);
        out.writeLong(packet.getSeqNo());
        out.writeInt(packet.getFragmentSeq());
        out.writeInt(packet.getErrorCode());
        // A null command or errorMsg is written as an empty string; read turns an empty errorMsg
        // back into null but keeps an empty command.
        out.writeUTF(packet.getCommand() == null ? "" : packet.getCommand());
        out.writeUTF(packet.getErrorMsg() == null ? "" : packet.getErrorMsg());
        out.writeInt(data.length);
        out.write(data);
        // Flushed per frame, so a buffered stream sends each packet at once.
        out.flush();
    }

    /**
     * Reads the next frame; a stream that does not hold frames ends in StreamCorruptedException.
     */
    public static LinkFrame read(DataInputStream in) throws IOException {
        // A wrong first int means the stream is out of step or does not hold frames; no resync is
        // tried.
        if (in.readInt() != MAGIC) {
            throw new StreamCorruptedException("bad magic");
        }
        // readByte sign-extends, but only the low three bits are tested.
        int flags = in.readByte();
        // The constructor draws a seqNo from the shared counter, and the next line overwrites it.
        PacketData packet = new PacketData();
        packet.setSeqNo(in.readLong());
        packet.setFragmentSeq(in.readInt());
        packet.setErrorCode(in.readInt());
        packet.setCommand(in.readUTF());
        String msg = in.readUTF();
        packet.setErrorMsg(msg.isEmpty() ? null : msg);
        int length = in.readInt();
        // The length is checked before allocating, so a corrupt length cannot allocate a huge
        // array; the limit comes from ConfigManager.
        if (length < 0 || length > ConfigManager.getMaxPacketSize()) {
            throw new StreamCorruptedException("bad length " + length);
        }
        byte[] data = new byte[length];
        // readFully blocks until all bytes arrive, or throws EOFException if the stream ends
        // first.
        in.readFully(data);
        packet.setData(data);
        packet.setFragment((flags & FLAG_FRAGMENT) != 0);
        packet.setLastFragment((flags & FLAG_LAST_FRAGMENT) != 0);
        return new LinkFrame(packet, (flags & FLAG_PUSH) != 0);
    }
}
