/*
 * Defines the one binder call that hands restart data to the restart service. Stub receives the
 * call in the service's process and runs setAppRestartData. Proxy, obtained through asInterface in
 * another process, writes the interface token and the string into a parcel and sends them as
 * FIRST_CALL_TRANSACTION. Both sides must write and read the same fields in the same order.
 */
package com.kwai.experience.combus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of the restart service (a process other than the main one): takes the data with which
 * the app is started again after the main process ends (hand-written in the form aidl generates).
 */
public interface IAppRestartServer extends IInterface {
    void setAppRestartData(String restartData) throws RemoteException;

    abstract class Stub extends Binder implements IAppRestartServer {
        private static final String DESCRIPTOR = "com.kwai.experience.combus.IAppRestartServer";

        public Stub() {
            // attachInterface lets queryLocalInterface return this object when the caller shares
            // its process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppRestartServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local object is returned and calls are plain Java calls;
            // otherwise calls go through a Proxy over the binder.
            return local instanceof IAppRestartServer ? (IAppRestartServer) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                // Checks the token that Proxy writes first; a parcel with another descriptor makes
                // enforceInterface throw SecurityException.
                data.enforceInterface(DESCRIPTOR);
                setAppRestartData(data.readString());
                reply.writeNoException();
                return true;
            }
            // Other codes go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAppRestartServer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setAppRestartData(String restartData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(restartData);
                    // Flags 0 make the call synchronous: the caller waits until the service's
                    // setAppRestartData returns.
                    mRemote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool, even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
