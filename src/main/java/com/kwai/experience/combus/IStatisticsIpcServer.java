/*
 * Carries two statistics calls from other processes to the main process. Proxy writes the
 * interface token, the key and, for onEventMap, the map into a parcel and sends it with its
 * transaction code. Stub reads the fields in the same order and calls onEventKey or onEventMap.
 * The key call uses FIRST_CALL_TRANSACTION and the map call one above it, so Proxy's indexes and
 * onTransact's branches must change together.
 */
package com.kwai.experience.combus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder of the main process that records the statistics events of the other processes
 * (hand-written in the form aidl generates).
 */
public interface IStatisticsIpcServer extends IInterface {
    void onEventKey(String key) throws RemoteException;

    void onEventMap(String key, Map map) throws RemoteException;

    abstract class Stub extends Binder implements IStatisticsIpcServer {
        private static final String DESCRIPTOR = "com.kwai.experience.combus.IStatisticsIpcServer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStatisticsIpcServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IStatisticsIpcServer ? (IStatisticsIpcServer) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                onEventKey(data.readString());
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                data.enforceInterface(DESCRIPTOR);
                // The map is rebuilt by readHashMap with this class's loader, so its values must
                // be types that writeMap can write and this loader can load.
                onEventMap(data.readString(), data.readHashMap(getClass().getClassLoader()));
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            // Reached only by the two handled codes; an exception from a handler skips this write.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IStatisticsIpcServer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Recycles the caller's data parcel as well as the reply, even when transact throws,
             * so callers must not touch data after this call.
             */
            private void call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make each event a blocking call: the sending process waits until the
                    // main process has handled it.
                    mRemote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEventKey(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(key);
                call(0, data);
            }

            @Override
            public void onEventMap(String key, Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(key);
                // writeMap writes each value with Parcel's writeValue, which throws for types it
                // cannot write.
                data.writeMap(map);
                call(1, data);
            }
        }
    }
}
