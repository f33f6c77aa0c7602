/*
 * Helpers for oneway binder calls: begin makes a parcel headed by the interface token, and post
 * sends it without waiting for a reply.
 */
package com.kwai.chat.kwailink;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Shared transaction helpers of the oneway callback proxies (the service calls them and does not
 * wait).
 */
final class OneWayCall {
    private OneWayCall() {
    }

    static Parcel begin(String descriptor) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    static void post(IBinder remote, int index, Parcel data) throws RemoteException {
        try {
            remote.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // The parcel is recycled even when transact throws, so the caller must not touch data
            // after post.
            data.recycle();
        }
    }
}
