/*
 * Delivers a batch of received packets through a single slot, 0. Proxy writes the list after the
 * descriptor header. Stub checks that header and then rebuilds the list as a new ArrayList of
 * PacketData.
 */
package com.kwai.chat.kwailink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.List;

/**
 * Oneway callback of the packets the server pushes.
 */
public interface IPacketReceiveCallback extends IInterface {
    void onReceive(List<PacketData> list) throws RemoteException;

    abstract class Stub extends Binder implements IPacketReceiveCallback {
        static final String DESCRIPTOR = "com.kwai.chat.kwailink.IPacketReceiveCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPacketReceiveCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPacketReceiveCallback ? (IPacketReceiveCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                // Each element is recreated through PacketData.CREATOR; a null list arrives as
                // null and an empty one as empty, so implementations must handle both.
                onReceive(data.createTypedArrayList(PacketData.CREATOR));
                return true;
            }
            // Any other code, including the interface query, is left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPacketReceiveCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReceive(List<PacketData> list) throws RemoteException {
                Parcel data = OneWayCall.begin(DESCRIPTOR);
                // writeTypedList writes the size first and then flattens each element, so Stub
                // knows how many to read back.
                data.writeTypedList(list);
                OneWayCall.post(mRemote, 0, data);
            }
        }
    }
}
