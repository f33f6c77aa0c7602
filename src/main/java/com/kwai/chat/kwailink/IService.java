/*
 * Defines the link service's binder interface together with both of its ends. Stub decodes
 * incoming transactions and calls the implementing service, while Proxy encodes a client's calls
 * into transactions and waits for the reply. Each method has a fixed slot, 0 through 18 in
 * declaration order, used on both sides as an offset from FIRST_CALL_TRANSACTION. Every argument
 * is written and read in parameter order. Parcelable arguments carry a leading 1 or 0 presence
 * flag so null can cross, and callbacks cross as binders that come back as Proxies of their own
 * interfaces. Every reply starts with an exception header, which Proxy checks before reading any
 * result.
 */
package com.kwai.chat.kwailink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;

import java.util.List;

/**
 * Binder contract of the link service that runs in the :link process (hand-written in the form
 * aidl generates).
 */
public interface IService extends IInterface {
    int getKwaiLinkConnectState() throws RemoteException;
    boolean hasServiceTokeAndSessionKey() throws RemoteException;
    void setBackground(boolean isBackground) throws RemoteException;
    void forceReconnet() throws RemoteException;
    void resetKwaiLink() throws RemoteException;
    void logoff() throws RemoteException;
    void dumpLinkHeap(String path) throws RemoteException;
    void setPushTokenList(List<PushTokenInfo> list) throws RemoteException;
    void init(String uid, String serviceToken, String security) throws RemoteException;
    void setCountryCode(String countryCode, KwaiLinkDefaultServerInfo defaultServerInfo) throws RemoteException;
    String getMasterSessionServerAddress() throws RemoteException;
    long getNtpSynchronizedTime() throws RemoteException;
    void setClientAppInfo(ClientAppInfo clientAppInfo) throws RemoteException;
    void setCheckFakeConnection(boolean check, int delay) throws RemoteException;
    void setPushNotifierCallBack(IPushNotifierCallback callback) throws RemoteException;
    void setPacketReceiveCallBack(IPacketReceiveCallback callback) throws RemoteException;
    void setLinkEventCallBack(ILinkEventCallback callback) throws RemoteException;
    void send(PacketData packetData, int timeoutMs, int cacheTimeoutMs, ISendPacketCallback callback, boolean isGuaranteed) throws RemoteException;
    void cancelSend(PacketData packetData) throws RemoteException;

    abstract class Stub extends Binder implements IService {
        static final String DESCRIPTOR = "com.kwai.chat.kwailink.IService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface finds it locally when
            // client and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself is returned and calls skip parceling; otherwise
            // a Proxy wraps the remote binder.
            return local instanceof IService ? (IService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the system's interface query directly by writing DESCRIPTOR into the reply.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Slots 0 to 18 belong to this interface and anything else goes to Binder's default
            // handling, so adding a method means widening this bound and adding a case.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 18) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the request's leading interface token is not
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                // Methods with a result write the no-exception header before the value and return
                // at once; Proxy reads the header with readException before the value, so this
                // order must hold.
                case 0: reply.writeNoException(); reply.writeInt(getKwaiLinkConnectState()); return true;
                case 1: reply.writeNoException(); reply.writeInt(hasServiceTokeAndSessionKey() ? 1 : 0); return true;
                // Booleans travel as ints: any nonzero value is true, matching Proxy's 1 or 0.
                case 2: setBackground(data.readInt() != 0); break;
                case 3: forceReconnet(); break;
                case 4: resetKwaiLink(); break;
                case 5: logoff(); break;
                case 6: dumpLinkHeap(data.readString()); break;
                case 7: setPushTokenList(data.createTypedArrayList(PushTokenInfo.CREATOR)); break;
                case 8: init(data.readString(), data.readString(), data.readString()); break;
                // A leading int tells whether a KwaiLinkDefaultServerInfo follows; when it is 0,
                // null is passed and no object is read.
                case 9: setCountryCode(data.readString(), data.readInt() != 0 ? KwaiLinkDefaultServerInfo.CREATOR.createFromParcel(data) : null); break;
                case 10: reply.writeNoException(); reply.writeString(getMasterSessionServerAddress()); return true;
                case 11: reply.writeNoException(); reply.writeLong(getNtpSynchronizedTime()); return true;
                case 12: setClientAppInfo(data.readInt() != 0 ? ClientAppInfo.CREATOR.createFromParcel(data) : null); break;
                case 13: setCheckFakeConnection(data.readInt() != 0, data.readInt()); break;
                // A null binder reaches the service as a null callback; otherwise it gets a local
                // Stub or a new Proxy, as asInterface decides.
                case 14: setPushNotifierCallBack(IPushNotifierCallback.Stub.asInterface(data.readStrongBinder())); break;
                case 15: setPacketReceiveCallBack(IPacketReceiveCallback.Stub.asInterface(data.readStrongBinder())); break;
                case 16: setLinkEventCallBack(ILinkEventCallback.Stub.asInterface(data.readStrongBinder())); break;
                // Arguments are evaluated left to right, so the reads follow Proxy's write order:
                // presence flag and packet, timeoutMs, cacheTimeoutMs, callback binder, then the
                // isGuaranteed flag.
                case 17: send(data.readInt() != 0 ? PacketData.CREATOR.createFromParcel(data) : null, data.readInt(), data.readInt(),
                        ISendPacketCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0); break;
                // After the range check, only slot 18 reaches default, so it decodes cancelSend; a
                // new method needs its own case before this one.
                default: cancelSend(data.readInt() != 0 ? PacketData.CREATOR.createFromParcel(data) : null); break;
            }
            // All void methods share this header so that Proxy's readException succeeds; a case
            // that returns early must write its own.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IService {
            /**
             * Binder of the service; every call transacts on it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Starts each request with the interface token that Stub's enforceInterface checks;
             * the caller owns the parcel until call recycles it.
             */
            private static Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Writes 0 for null, or 1 followed by the object's fields, which is the layout Stub
             * decodes with readInt() != 0 before CREATOR.
             */
            private static void writeParcelable(Parcel data, android.os.Parcelable value) {
                if (value == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                }
            }

            /**
             * Runs one transaction; the reply, positioned after the exception header, is handed
             * to the caller, who recycles it.
             */
            private Parcel call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes this a blocking two-way transaction: the thread waits until
                    // the service has filled reply.
                    mRemote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Throws here if the service wrote an exception header instead of the
                    // no-exception marker.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here, because the caller never receives it.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is always recycled, whether or not the transaction
                    // succeeded, so callers must not touch data after calling.
                    data.recycle();
                }
            }

            private void callVoid(int index, Parcel data) throws RemoteException {
                // Void methods have no result, so the reply is recycled as soon as its header has
                // been checked.
                call(index, data).recycle();
            }

            @Override
            public int getKwaiLinkConnectState() throws RemoteException {
                Parcel reply = call(0, begin());
                // Reads the result, then recycles the reply even if reading throws.
                try { return reply.readInt(); } finally { reply.recycle(); }
            }

            @Override
            public boolean hasServiceTokeAndSessionKey() throws RemoteException {
                Parcel reply = call(1, begin());
                // The service sends 1 for true and 0 for false; any nonzero value counts as true.
                try { return reply.readInt() != 0; } finally { reply.recycle(); }
            }

            @Override
            public void setBackground(boolean isBackground) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isBackground ? 1 : 0);
                callVoid(2, data);
            }

            @Override
            public void forceReconnet() throws RemoteException {
                callVoid(3, begin());
            }

            @Override
            public void resetKwaiLink() throws RemoteException {
                callVoid(4, begin());
            }

            @Override
            public void logoff() throws RemoteException {
                callVoid(5, begin());
            }

            @Override
            public void dumpLinkHeap(String path) throws RemoteException {
                Parcel data = begin();
                data.writeString(path);
                callVoid(6, data);
            }

            @Override
            public void setPushTokenList(List<PushTokenInfo> list) throws RemoteException {
                Parcel data = begin();
                // writeTypedList writes the size and then each element, or -1 for a null list,
                // which Stub's createTypedArrayList turns back into null.
                data.writeTypedList(list);
                callVoid(7, data);
            }

            @Override
            public void init(String uid, String serviceToken, String security) throws RemoteException {
                Parcel data = begin();
                data.writeString(uid);
                data.writeString(serviceToken);
                data.writeString(security);
                callVoid(8, data);
            }

            @Override
            public void setCountryCode(String countryCode, KwaiLinkDefaultServerInfo defaultServerInfo) throws RemoteException {
                Parcel data = begin();
                data.writeString(countryCode);
                writeParcelable(data, defaultServerInfo);
                callVoid(9, data);
            }

            @Override
            public String getMasterSessionServerAddress() throws RemoteException {
                Parcel reply = call(10, begin());
                try { return reply.readString(); } finally { reply.recycle(); }
            }

            @Override
            public long getNtpSynchronizedTime() throws RemoteException {
                Parcel reply = call(11, begin());
                try { return reply.readLong(); } finally { reply.recycle(); }
            }

            @Override
            public void setClientAppInfo(ClientAppInfo clientAppInfo) throws RemoteException {
                Parcel data = begin();
                writeParcelable(data, clientAppInfo);
                callVoid(12, data);
            }

            @Override
            public void setCheckFakeConnection(boolean check, int delay) throws RemoteException {
                Parcel data = begin();
                data.writeInt(check ? 1 : 0);
                data.writeInt(delay);
                callVoid(13, data);
            }

            @Override
            public void setPushNotifierCallBack(IPushNotifierCallback callback) throws RemoteException {
                Parcel data = begin();
                // A null callback is sent as a null binder; otherwise its asBinder is sent, which
                // is the Stub itself for a local implementation or the wrapped remote binder for a
                // Proxy.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                callVoid(14, data);
            }

            @Override
            public void setPacketReceiveCallBack(IPacketReceiveCallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                callVoid(15, data);
            }

            @Override
            public void setLinkEventCallBack(ILinkEventCallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                callVoid(16, data);
            }

            @Override
            public void send(PacketData packetData, int timeoutMs, int cacheTimeoutMs, ISendPacketCallback callback, boolean isGuaranteed) throws RemoteException {
                Parcel data = begin();
                // Unlike ISendPacketCallback.onResponse, the packet here carries a presence flag,
                // so null can be sent.
                writeParcelable(data, packetData);
                data.writeInt(timeoutMs);
                data.writeInt(cacheTimeoutMs);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeInt(isGuaranteed ? 1 : 0);
                callVoid(17, data);
            }

            @Override
            public void cancelSend(PacketData packetData) throws RemoteException {
                Parcel data = begin();
                writeParcelable(data, packetData);
                // Slot 18 is the last one, and Stub handles it in its default branch.
                callVoid(18, data);
            }
        }
    }
}
