/*
 * Carries two kinds of server notice: slot 0 carries a single string, and slot 1 carries a push
 * service name with its payload. Proxy writes the strings after the descriptor header in parameter
 * order. Stub reads them back in that same order, so the slot numbers and argument order must
 * match on both sides.
 */
package com.kwai.chat.kwailink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Oneway callback of the server's notices: the log request and other named push data.
 */
public interface IPushNotifierCallback extends IInterface {
    void onUploadLog(String data) throws RemoteException;
    void onOtherPushNotifierData(String clientPushServiceName, String data) throws RemoteException;

    abstract class Stub extends Binder implements IPushNotifierCallback {
        static final String DESCRIPTOR = "com.kwai.chat.kwailink.IPushNotifierCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushNotifierCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Returns the local Stub directly when it lives in this process, skipping parceling;
            // otherwise the binder is wrapped in a Proxy.
            return local instanceof IPushNotifierCallback ? (IPushNotifierCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                // A null string written by Proxy is read back as null, so onUploadLog may receive
                // null.
                onUploadLog(data.readString());
                return true;
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are evaluated left to right, so the first string read is the service
                // name and the second is the payload.
                onOtherPushNotifierData(data.readString(), data.readString());
                return true;
            }
            // Unknown codes, including the interface query, fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushNotifierCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onUploadLog(String value) throws RemoteException {
                Parcel data = OneWayCall.begin(DESCRIPTOR);
                data.writeString(value);
                OneWayCall.post(mRemote, 0, data);
            }

            @Override
            public void onOtherPushNotifierData(String clientPushServiceName, String value) throws RemoteException {
                Parcel data = OneWayCall.begin(DESCRIPTOR);
                data.writeString(clientPushServiceName);
                data.writeString(value);
                OneWayCall.post(mRemote, 1, data);
            }
        }
    }
}
