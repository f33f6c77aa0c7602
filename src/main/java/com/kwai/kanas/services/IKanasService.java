/*
 * Defines a Binder interface with three calls, uploadStats, flush and logEvent, that can be used
 * across processes. Stub is the service side: asInterface returns the local object when the binder
 * lives in the same process and a Proxy otherwise, and onTransact unpacks each incoming Parcel and
 * calls the matching abstract method. Proxy is the client side: it writes the interface token and
 * the arguments, makes a blocking transact, and rethrows any exception the service reported.
 */
package com.kwai.kanas.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface written in AIDL style. Stub and Proxy must agree on the transaction codes and
 * on the order in which arguments are parceled.
 */
public interface IKanasService extends IInterface {

  abstract class Stub extends Binder implements IKanasService {
    /**
     * Interface token that Proxy writes and enforceInterface checks; both sides must use the same
     * string.
     */
    private static final String DESCRIPTOR = "com.kwai.kanas.services.IKanasService";

    /**
     * Transaction codes, one per method; a process on the other side must use the same numbers.
     */
    static final int TRANSACTION_uploadStats = 1;
    static final int TRANSACTION_flush = 2;
    static final int TRANSACTION_logEvent = 3;

    public Stub() {
      // Registers this object under DESCRIPTOR so that queryLocalInterface can return it to
      // callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    public static IKanasService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        // A non-null local result means the caller shares the process, so the object is used
        // directly with no parceling.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IKanasService) {
          return (IKanasService) iin;
        } else {
          return new Proxy(obj);
        }
      }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        // Answers the framework's standard descriptor query.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_uploadStats: {
          // Rejects the transaction unless the caller first wrote the matching interface token.
          data.enforceInterface(DESCRIPTOR);
          // Reads must mirror Proxy.uploadStats exactly: byte array first, then int.
          byte[] bytes = data.createByteArray();
          int originSize = data.readInt();
          this.uploadStats(bytes, originSize);
          // Tells the caller the call succeeded; Proxy's readException expects this header.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_flush: {
          data.enforceInterface(DESCRIPTOR);
          this.flush();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_logEvent:
          data.enforceInterface(DESCRIPTOR);
          String statPackage = data.readString();
          this.logEvent(statPackage);
          reply.writeNoException();
          return true;
      }
      // Unknown codes go to Binder, which either handles them or returns false.
      return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IKanasService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void uploadStats(byte[] bytes, int originSize) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeByteArray(bytes);
          data.writeInt(originSize);
          // Flags 0 make this a two-way call that waits for the service's reply.
          remote.transact(Stub.TRANSACTION_uploadStats, data, reply, 0);
          // Rethrows any exception the service wrote into the reply.
          reply.readException();
        } finally {
          // Both parcels come from a pool and are returned in finally, even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void flush() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_flush, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void logEvent(String statPackage) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(statPackage);
          remote.transact(Stub.TRANSACTION_logEvent, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
    }
  }

  void uploadStats(byte[] bytes, int originSize) throws RemoteException;

  void flush() throws RemoteException;

  void logEvent(String statPackage) throws RemoteException;
}
