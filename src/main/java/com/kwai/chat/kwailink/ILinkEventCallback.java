/*
 * Binder contract for link events, with Stub as the receiving side and Proxy as the sending side.
 * Each of the six events has a fixed index, 0 through 5. Proxy passes that index with each post,
 * and Stub maps it back as an offset from FIRST_CALL_TRANSACTION, so the two numberings must stay
 * in step. Proxy starts every parcel with the same descriptor that Stub enforces, then writes
 * arguments in the order Stub reads them.
 */
package com.kwai.chat.kwailink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Oneway callback of the link's events (the methods of client.LinkEventListener).
 */
public interface ILinkEventCallback extends IInterface {
    void onLinkEventGetServiceToken() throws RemoteException;
    void onLinkEventInvalidPacket() throws RemoteException;
    void onLinkEventConnectStateChanged(int oldState, int newState) throws RemoteException;
    void onLinkEventInvalidServiceToken() throws RemoteException;
    void onLinkEventRelogin(int reasonCode, String reasonMsg) throws RemoteException;
    void onLinkEventIgnoreActionDueToLogoff() throws RemoteException;

    abstract class Stub extends Binder implements ILinkEventCallback {
        static final String DESCRIPTOR = "com.kwai.chat.kwailink.ILinkEventCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it when caller and implementation share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILinkEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself is returned and calls are direct; otherwise a
            // Proxy wraps the remote binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILinkEventCallback ? (ILinkEventCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the six event slots, such as the system's interface query, go to
            // Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the parcel's leading interface token differs from
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: onLinkEventGetServiceToken(); break;
                case 1: onLinkEventInvalidPacket(); break;
                // Java evaluates arguments left to right, so the first int read is oldState,
                // matching Proxy's write order.
                case 2: onLinkEventConnectStateChanged(data.readInt(), data.readInt()); break;
                case 3: onLinkEventInvalidServiceToken(); break;
                case 4: onLinkEventRelogin(data.readInt(), data.readString()); break;
                // After the range check, offset 5 is the only value left, so default means
                // onLinkEventIgnoreActionDueToLogoff; a seventh event needs its own case and a
                // wider range.
                default: onLinkEventIgnoreActionDueToLogoff(); break;
            }
            return true;
        }

        private static class Proxy implements ILinkEventCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onLinkEventGetServiceToken() throws RemoteException {
                OneWayCall.post(mRemote, 0, OneWayCall.begin(DESCRIPTOR));
            }

            @Override
            public void onLinkEventInvalidPacket() throws RemoteException {
                OneWayCall.post(mRemote, 1, OneWayCall.begin(DESCRIPTOR));
            }

            @Override
            public void onLinkEventConnectStateChanged(int oldState, int newState) throws RemoteException {
                Parcel data = OneWayCall.begin(DESCRIPTOR);
                data.writeInt(oldState);
                data.writeInt(newState);
                OneWayCall.post(mRemote, 2, data);
            }

            @Override
            public void onLinkEventInvalidServiceToken() throws RemoteException {
                OneWayCall.post(mRemote, 3, OneWayCall.begin(DESCRIPTOR));
            }

            @Override
            public void onLinkEventRelogin(int reasonCode, String reasonMsg) throws RemoteException {
                Parcel data = OneWayCall.begin(DESCRIPTOR);
                data.writeInt(reasonCode);
                data.writeString(reasonMsg);
                OneWayCall.post(mRemote, 4, data);
            }

            @Override
            public void onLinkEventIgnoreActionDueToLogoff() throws RemoteException {
                OneWayCall.post(mRemote, 5, OneWayCall.begin(DESCRIPTOR));
            }
        }
    }
}
