/*
 * A binder with no calls. The main process exposes a Stub, and other processes turn the binder
 * they receive into this interface through asInterface. In the same process they get the local
 * object; elsewhere they get a Proxy that only holds the remote binder.
 */
package com.kwai.experience.combus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A binder of the main process that other processes hold to learn when it dies; it has no calls
 * (hand-written in the form aidl generates).
 */
public interface IMainCommonIpcServer extends IInterface {

    /**
     * With no onTransact override, every transaction goes to Binder's own handling.
     */
    abstract class Stub extends Binder implements IMainCommonIpcServer {
        private static final String DESCRIPTOR = "com.kwai.experience.combus.IMainCommonIpcServer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMainCommonIpcServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMainCommonIpcServer ? (IMainCommonIpcServer) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMainCommonIpcServer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
