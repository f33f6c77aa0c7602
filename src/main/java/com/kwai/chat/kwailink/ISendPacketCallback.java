/*
 * Reports the outcome of a sent packet: slot 0 carries a response packet, and slot 1 carries an
 * error code and message. Proxy flattens its arguments after the descriptor header. Stub checks
 * that header and then rebuilds the arguments in the same order.
 */
package com.kwai.chat.kwailink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.kwai.chat.kwailink.data.PacketData;

/**
 * Oneway callback of one sent packet: its response (each fragment) or its failure.
 */
public interface ISendPacketCallback extends IInterface {
    void onResponse(PacketData packetData) throws RemoteException;
    void onFailed(int errorCode, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements ISendPacketCallback {
        static final String DESCRIPTOR = "com.kwai.chat.kwailink.ISendPacketCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISendPacketCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Callers in the same process get the Stub itself; remote callers get a Proxy over the
            // binder.
            return local instanceof ISendPacketCallback ? (ISendPacketCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                // The packet is read straight through CREATOR with no presence flag, matching
                // Proxy, which writes none either; IService's send uses a flag, so the two layouts
                // must not be mixed.
                onResponse(PacketData.CREATOR.createFromParcel(data));
                return true;
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                data.enforceInterface(DESCRIPTOR);
                // The error code is read before the message, in the order Proxy writes them.
                onFailed(data.readInt(), data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISendPacketCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResponse(PacketData packetData) throws RemoteException {
                Parcel data = OneWayCall.begin(DESCRIPTOR);
                // packetData must be non-null here, since writeToParcel is called on it directly.
                packetData.writeToParcel(data, 0);
                OneWayCall.post(mRemote, 0, data);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) throws RemoteException {
                Parcel data = OneWayCall.begin(DESCRIPTOR);
                data.writeInt(errorCode);
                data.writeString(errorMsg);
                OneWayCall.post(mRemote, 1, data);
            }
        }
    }
}
