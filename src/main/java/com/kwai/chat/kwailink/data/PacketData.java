/*
 * Mutable packet passed between the client, the link process and the socket. A new packet takes
 * the next value of a shared atomic counter as its seqNo. The parcel constructor and LinkFrame's
 * reader replace that with the value that came over the wire. Parcel writing and reading list the
 * eight fields in the same order, with booleans as ints 1 or 0.
 */
package com.kwai.chat.kwailink.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One packet of the link: a command with its protobuf payload; a reply carries the request's
 * sequence number, the server's result code and message, and its fragment position when the
 * server split it.
 */
public class PacketData implements Parcelable {
    /**
     * The sequence number is given when the packet is made, so that it is known to the caller
     * before the packet crosses to the link process; a random start in the high bits keeps the
     * numbers of different processes apart.
     */
    private static final AtomicLong SEQ = new AtomicLong((long) new Random().nextInt(Integer.MAX_VALUE) << 32);

    private String command;
    private long seqNo;
    private byte[] data;
    private int errorCode;
    private String errorMsg;
    private boolean isFragment;
    private int fragmentSeq;
    private boolean isLastFragment;

    public PacketData() {
        // incrementAndGet returns the value after adding one. For example, a random start of 5
        // gives a counter of 5<<32 = 21474836480, so the first seqNo is 21474836481. The low 32
        // bits hold the count.
        seqNo = SEQ.incrementAndGet();
    }

    /**
     * The read order mirrors writeToParcel exactly; this constructor never advances SEQ, since the
     * parcel supplies the seqNo.
     */
    protected PacketData(Parcel in) {
        command = in.readString();
        seqNo = in.readLong();
        // createByteArray returns null when null was written, so a packet without data is still
        // null after the crossing.
        data = in.createByteArray();
        errorCode = in.readInt();
        errorMsg = in.readString();
        // Any non-zero int reads as true.
        isFragment = in.readInt() != 0;
        fragmentSeq = in.readInt();
        isLastFragment = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeLong(seqNo);
        dest.writeByteArray(data);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeInt(isFragment ? 1 : 0);
        dest.writeInt(fragmentSeq);
        dest.writeInt(isLastFragment ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PacketData> CREATOR = new Creator<PacketData>() {
        @Override
        public PacketData createFromParcel(Parcel in) {
            return new PacketData(in);
        }

        @Override
        public PacketData[] newArray(int size) {
            return new PacketData[size];
        }
    };

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // Keeps the caller's array reference, so later changes to that array show up here.
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isFragment() {
        return isFragment;
    }

    public void setFragment(boolean fragment) {
        isFragment = fragment;
    }

    public int getFragmentSeq() {
        return fragmentSeq;
    }

    public void setFragmentSeq(int fragmentSeq) {
        this.fragmentSeq = fragmentSeq;
    }

    public boolean isLastFragment() {
        return isLastFragment;
    }

    public void setLastFragment(boolean lastFragment) {
        isLastFragment = lastFragment;
    }
}
