/*
 * Client-side wrapper over a remote link service reached through a service connector. Most
 * instance methods fetch the current remote interface and forward the call. When the service is
 * missing or throws RemoteException, they only log, if the log level allows, and return a fallback
 * such as the disconnected state, false, null or the local clock. Listener setters add the
 * listener to one of three per-client callback objects and register that object with the service
 * again on each call. sendSync builds a blocking send on sendAsync: the send listener completes a
 * task, and the caller waits on that task with the send timeout, cancelling the remote send on
 * timeout or interrupt. Static members hold process-wide fallback listener sets, a service-created
 * listener, one shared instance and the logging switches.
 */
package com.kwai.chat.kwailink.client;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.base.KwaiLinkException;
import com.kwai.chat.kwailink.client.internal.ClientLinkEventCallback;
import com.kwai.chat.kwailink.client.internal.ClientPacketCallback;
import com.kwai.chat.kwailink.client.internal.ClientPushNotifierCallback;
import com.kwai.chat.kwailink.client.internal.ClientSendPacketCallback;
import com.kwai.chat.kwailink.client.internal.KwaiLinkServiceConnector;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;
import com.kwai.chat.kwailink.debug.LinkMyLogLevelControl;
import com.kwai.chat.kwailink.service.LinkSession;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * KwaiLink 客户端
 * 
 */
@SuppressWarnings("unused")
public class KwaiLinkClient {
    private static final String TAG = "KLClient";

    /**
     * The static setIPCFallback methods fill these sets, and the getters hand out the set objects
     * themselves, so changes made by any holder are seen by all. Null listeners are skipped, and a
     * listener equal to one already present is not added twice.
     */
    @SuppressWarnings("unused")
    private static final HashSet<PacketReceiveListener> IPC_FALLBACK_PACKETRECEIVELISTENER_SET = new HashSet<PacketReceiveListener>();
    @SuppressWarnings("unused")
    private static final HashSet<PushNotifierListener> IPC_FALLBACK_PUSHNOTIFIERLISTENER_SET = new HashSet<PushNotifierListener>();
    @SuppressWarnings("unused")
    private static final HashSet<LinkEventListener> IPC_FALLBACK_LINKEVENTLISTENER_SET = new HashSet<LinkEventListener>();
    @SuppressWarnings("unused")
    private static ServiceCreatedListener sServiceCreatedListener;

    /**
     * Each callback object is made once per client and gathers the listeners passed to the
     * matching setter. The same object is given to the service on every setter call.
     */
    private ClientLinkEventCallback mClientLinkEventCallback = new ClientLinkEventCallback(null);
    private ClientPacketCallback mClientPacketCallback = new ClientPacketCallback(null);
    private ClientPushNotifierCallback mClientPushNotifierCallback = new ClientPushNotifierCallback(null);

    /**
     * The remote service is looked up through this connector at each call, so every result depends
     * on whether the connection is up at that moment.
     */
    private KwaiLinkServiceConnector mServiceConnector;

    /**
     * Written only by setInstance and read by the package-private getInstance; it stays null until
     * set.
     */
    private static KwaiLinkClient sInstance;

    /**
     * 创建 LinkClient
     * @param context 上下文
     * @param connectedListener 服务连接建立
     * @param diedListener 服务断开
     */
    public KwaiLinkClient(Context context, KwaiLinkServiceConnectedListener connectedListener,
            KwaiLinkServiceDiedListener diedListener) {
        // Only builds the connector and does not wait for the service to connect, so calls made
        // before the connection is up return their fallbacks.
        mServiceConnector = new KwaiLinkServiceConnector(context, connectedListener, diedListener);
    }

    /**
     * 获取当前 LinkClient 状态
     */
    public int  getKwaiLinkConnectState() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG,"getKwaiLinkConnectState");
        }
        // The shape shared by the methods below: look up the service, call it if present,
        // otherwise log. A RemoteException is logged and swallowed, so the caller never sees it.
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                return service.getKwaiLinkConnectState();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG,"getKwaiLinkConnectState but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG,"error when getKwaiLinkConnectState " + e.getMessage());
            }
        }
        // Reached when the service is absent or the call failed. The caller sees the disconnected
        // state instead of an error, so isKwaiLinkDisconnected cannot tell a real disconnect from
        // an unbound service.
        return LinkSession.STATE_DISCONNECTED;
    }

    /**
     * 判断当前是否有service token和session key
     */
    public boolean hasServiceTokeAndSessionKey() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG,"hasServiceTokeAndSessionKey");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                return service.hasServiceTokeAndSessionKey();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG,"hasServiceTokeAndSessionKey but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG,"error when hasServiceTokeAndSessionKey " + e.getMessage());
            }
        }
        // false covers three cases: no service, a failed call, or the service itself answering
        // false.
        return false;
    }

    /**
     * 更新后台状态
     */
    public void setBackground(boolean isBackground) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG,"setBackground");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                // With no service the flag is not stored anywhere, so the change is lost rather
                // than applied once the service connects.
                service.setBackground(isBackground);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG,"setBackground but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG,"error when setBackground " + e.getMessage());
            }
        }
    }

    /**
     * Forwards the reconnect request; like the other void calls, it is dropped without error when
     * the service is absent.
     */
    public void forceReconnet() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG,"forceReconnet");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                service.forceReconnet();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG,"forceReconnet but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG,"error when forceReconnet " + e.getMessage());
            }
        }
    }

    /**
     * 重新连接
     */
    public void resetKwaiLink() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG,"resetKwaiLink");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                service.resetKwaiLink();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG,"resetKwaiLink but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG,"error when resetKwaiLink " + e.getMessage());
            }
        }
    }

    /**
     * 注销
     */
    public void logoff() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG,"logoff");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                service.logoff();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG,"logoff but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG,"error when logoff " + e.getMessage());
            }
        }
    }

    /**
     * 打印LinkHeap
     */
    public void dumpLinkHeap(String path) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG,"dumpLinkHeap");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                service.dumpLinkHeap(path);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG,"dumpLinkHeap but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG,"error when dumpLinkHeap " + e.getMessage());
            }
        }
    }

    /**
     * 设置 push token
     */
    public void setPushTokenInfoList(List<PushTokenInfo> pushTokenInfoList) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG,"setPushTokenInfoList");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                // The list is forwarded as given; this method neither checks it for null or
                // emptiness nor copies it.
                service.setPushTokenList(pushTokenInfoList);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG,"setPushTokenInfoList but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG,"error when setPushTokenInfoList " + e.getMessage());
            }
        }
    }
    /**
     * 初始化
     * @return 是否成功
     */
    public boolean init(String uid, String serviceToken, String security) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "init");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                // true only means the remote call returned without a RemoteException; whatever
                // init achieved inside the service is not reported here.
                service.init(uid, serviceToken, security);
                return true;
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "init but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when init " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 设置国家代码
     * @param countryCode 国家代码
     * @param defaultServerInfo 默认的服务器信息
     */
    public void setCountryCode(String countryCode, KwaiLinkDefaultServerInfo defaultServerInfo) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setCountryCode");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                service.setCountryCode(countryCode, defaultServerInfo);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setCountryCode but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setCountryCode " + e.getMessage());
            }
        }
    }

    /**
     * 获取当前master session服务器的地址
     */
    public String getMasterSessionServerAddress() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "getMasterSessionServerAddress");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                return service.getMasterSessionServerAddress();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "getMasterSessionServerAddress but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when getMasterSessionServerAddress " + e.getMessage());
            }
        }
        // null stands for both an absent service and a failed call, so callers must null-check the
        // address.
        return null;
    }

    /**
     * 获取ntp同步过的时间,如果服务不可用，返回System.currentTimeMillis()
     */
    public long getNtpSynchronizedTime() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "getNtpSynchronizedTime");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                return service.getNtpSynchronizedTime();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "getNtpSynchronizedTime but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when getNtpSynchronizedTime " + e.getMessage());
            }
        }
        // Falls back to the device's own clock, which is not NTP-corrected, so values taken on the
        // two paths can differ.
        return System.currentTimeMillis();
    }

    /**
     * 设置客户端的APP信息
     */
    public void setClientAppInfo(ClientAppInfo clientAppInfo) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setClientAppInfo");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                service.setClientAppInfo(clientAppInfo);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setClientAppInfo but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setClientAppInfo " + e.getMessage());
            }
        }
    }
    /**
     * 是否开启假连接监测功能
     */
    public void setCheckFakeConnection(boolean check, int delay) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setCheckFakeConnection");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                // check and delay are forwarded unchanged; this class puts no range on delay.
                service.setCheckFakeConnection(check, delay);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setCheckFakeConnection but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setCheckFakeConnection " + e.getMessage());
            }
        }
    }

    /**
     * 设置推送通知监听器
     * @param pushNotifierListener 推送通知监听器
     */
    public void setPushNotifierListener(PushNotifierListener pushNotifierListener) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setPushNotifierListener");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                // Stored only when the service is present; with no service the listener is
                // dropped, not kept for later. It is added before the remote call, so it stays in
                // the callback's set even if the registration then throws.
                mClientPushNotifierCallback.addListener(pushNotifierListener);
                service.setPushNotifierCallBack(mClientPushNotifierCallback);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setPushNotifierListener but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setPushNotifierListener " + e.getMessage());
            }
        } catch (Exception e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setPushNotifierListener " + e.getMessage());
            }
        }
    }

    /**
     * 设置推包接收监听器
     * @param packetReceiveListener 推包接收监听器
     */
    public void setPacketReceiveListener(PacketReceiveListener packetReceiveListener) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setPacketReceiveListener");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                // As with push listeners, with no service the listener is not stored, so it has to
                // be set again once the service is connected.
                mClientPacketCallback.addListener(packetReceiveListener);
                service.setPacketReceiveCallBack(mClientPacketCallback);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setPacketReceiveListener but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setPacketReceiveListener " + e.getMessage());
            }
        }
    }

    /**
     * 设置链接事件监听器
     */
    public void setLinkEventListener(LinkEventListener linkEventListener) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setLinkEventListener");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                // The same callback object is registered each time; listeners from earlier calls
                // stay in it alongside the new one.
                mClientLinkEventCallback.addListener(linkEventListener);
                service.setLinkEventCallBack(mClientLinkEventCallback);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setLinkEventListener but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setLinkEventListener " + e.getMessage());
            }
        }
    }

    /**
     * 发送异步消息
     * @param packetData 消息数据
     * @param timeoutMillis 发送超时
     * @param cacheTimeoutMillis 消息缓存的超时时间，不大于0时使用默认值4000
     * @param packetSendListener  包发送监听器
     * @param isGuaranteed 网络断开时是否缓存该消息
     */
    public void sendAsync(final PacketData packetData, int timeoutMillis, int cacheTimeoutMillis,
            final SendPacketListener packetSendListener, boolean isGuaranteed) {
        // Checked before the service lookup, so a null packet throws even when the service is
        // absent. Every other failure in this method is only logged.
        if (null == packetData) {
            throw new IllegalArgumentException("Ary you kidding me ? packet is null");
        }
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                // Example: a cache timeout of 0 or -1 becomes 4000 and 2500 passes through;
                // timeoutMillis is forwarded unchanged.
                cacheTimeoutMillis = cacheTimeoutMillis > 0 ? cacheTimeoutMillis: 4000;
                // A null listener is passed as null rather than wrapped, so the service gets no
                // callback. Otherwise a new wrapper is created for each send.
                service.send(packetData, timeoutMillis, cacheTimeoutMillis, null == packetSendListener ? null
                  : new ClientSendPacketCallback(packetSendListener), isGuaranteed);
              } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "sendAsync but remote service = null");
                }
              }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when sendAsync " + e.getMessage());
            }
        }
    }
    /**
     * 发送异步消息
     *
     * @param packetData Packet
     * @param isGuaranteed 网络断开时是否缓存该消息
     */
    public void sendAsync(final PacketData packetData, boolean isGuaranteed) {
        // Forwards send timeout 0, cache timeout 4000 and no listener, so the outcome of this send
        // is never reported back.
        this.sendAsync(packetData, 0, 4000, null, isGuaranteed);
    }

    /**
     * 发送异步消息
     *
     * @param packetData Packet
     * @param timeoutMillis 发送超时
     * @param isGuaranteed 网络断开时是否缓存该消息
     */
    public void sendAsync(final PacketData packetData, int timeoutMillis, boolean isGuaranteed) {
        // Same as above with the caller's send timeout; the cache timeout is fixed at 4000 and no
        // listener is attached.
        this.sendAsync(packetData, timeoutMillis, 4000, null, isGuaranteed);
    }

    /**
     * 发送同步消息
     * @param packetData Packet
     * @param timeout 发送超时
     * @return 返回值，如果为NULL，请检查日志中的错误
     */
    public PacketData sendSync(PacketData packetData, int timeout) {
        // Defaults to a 4000 ms cache timeout and cached=true.
        return this.sendSync(packetData, timeout, 4000, true);
    }
    /**
     * 发送同步消息
     * @param packetData Packet
     * @param timeout 发送消息超时
     * @param cachedTimeout 消息缓存的超时时间
     * @return 返回值，如果为NULL，请检查日志中的错误
     */
    public PacketData sendSync(PacketData packetData, int timeout, int cachedTimeout) {
        return this.sendSync(packetData, timeout, cachedTimeout, true);
    }
    /**
     * 发送同步消息
     *
     * @param packet Packet
     * @param timeoutInMillis 发送消息超时
     * @param cachedTimeoutInMillis 消息缓存的超时时间
     * @param cached 网络断开时是否缓存该消息
     *
     * @return 返回值，如果为NULL，请检查日志中的错误
     */
    public PacketData sendSync(final PacketData packet, final int timeoutInMillis, final int cachedTimeoutInMillis,
            final boolean cached) {
        if (null == packet) {
            throw new IllegalArgumentException(" packet is null");
        }
        // A packet needs a non-empty command; both checks throw before anything is sent or any
        // task is created.
        if (TextUtils.isEmpty(packet.getCommand())) {
            throw new IllegalArgumentException("Packet's command is null");
        }
        // The listener completes the task. onResponse sets the result and onFailed sets a
        // KwaiLinkException, each only while the task is neither cancelled nor done, so a reply
        // arriving after a timeout or a cancel is ignored.
        PacketDataSendTask sendTask = new PacketDataSendTask() {
            @Override
            public void doSendWork() {
                sendAsync(packet, timeoutInMillis, cachedTimeoutInMillis, new SendPacketListener() {

                    @Override
                    public void onResponse(PacketData result) {
                        if (!isCancelled() && !isDone()) {
                            set(result);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        if (!isCancelled() && !isDone()) {
                            setException(new KwaiLinkException(errorCode,errorMsg));
                        }
                    }
                },cached);
            }
        };
        // If the service is absent, sendAsync only logs and neither callback fires, so the task is
        // never completed here.
        sendTask.start();
        PacketData returnPacketData = null;
        try {
            // Waits at most the same timeoutInMillis that was given to the send, so a reply the
            // service delivers right at its own deadline may arrive after this wait has already
            // ended.
            returnPacketData = sendTask.getResult(timeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Every failure below is only logged, so the method returns null. Callers cannot tell
            // a failure from a null result. An interrupt is kept on the thread and drops the send.
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "task InterruptedException " + e.getMessage());
            }
            // Asks the service to drop the pending packet, then restores the interrupt flag so
            // code above this call can still see the interrupt.
            cancelSend(packet);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                Throwable cause = e.getCause();
                // A KwaiLinkException comes from onFailed and carries the service's code and
                // message, so it is logged without the generic prefix.
                if (null != cause && cause instanceof KwaiLinkException){
                    MyLog.e(TAG, e.getMessage());
                } else {
                    MyLog.e(TAG, "task ExecutionException " + e.getMessage());
                }

            }
        } catch (CancellationException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "task CancellationException " + e.getMessage());
            }
        } catch (TimeoutException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                // Logs seq and command so the timed-out request can be matched with service-side
                // logs, then cancels the remote send.
                MyLog.e(TAG, "task TimeoutException, seq=" + packet.getSeqNo() + ", cmd=" + packet.getCommand());
            }
            cancelSend(packet);
        }
        return returnPacketData;
    }

    /**
     * 停止发送消息
     * @param packetData 需要停止发送的消息数据
     */
    private void cancelSend(PacketData packetData) {
        // Best effort: with no service nothing is cancelled and a RemoteException is ignored, so
        // callers cannot learn whether the cancel reached the service.
        try {
            IService service = mServiceConnector.getRemoteService();
            if (null != service) {
                service.cancelSend(packetData);
            }
        } catch (RemoteException e) {
            // ignore
        }
    }

    /**
     * 获取SubProcess IPC 的 PacketReceiveListener 集合
     */
    public static HashSet<PacketReceiveListener>  getIPCFallbackPacketReceiveListenerSet() {
        // Returns the live set, not a copy.
        return IPC_FALLBACK_PACKETRECEIVELISTENER_SET;
    }

    /**
     * 获取SubProcess IPC 的 LinkEventListener 集合
     */
    public static HashSet<LinkEventListener>  getIPCFallbackLinkEventListenerSet() {
        return IPC_FALLBACK_LINKEVENTLISTENER_SET;
    }

    /**
     * 获取SubProcess IPC 的 PushNotifierListener 集合
     */
    public static HashSet<PushNotifierListener>  getIPCFallbackPushNotifierListenerSet() {
        return IPC_FALLBACK_PUSHNOTIFIERLISTENER_SET;
    }

    /**
     * 获取SubProcess IPC的 ServiceCreatedListener
     */
    public static ServiceCreatedListener getServiceCreatedListener() {
        // Returns whatever setServiceCreatedListener stored last, or null if it was never set.
        return sServiceCreatedListener;
    }

    /**
     * 设置SubProcess IPC的 ServiceCreatedListener
     */
    public static void setServiceCreatedListener(ServiceCreatedListener serviceCreatedListener) {
        // Replaces any earlier listener; passing null clears it.
        KwaiLinkClient.sServiceCreatedListener = serviceCreatedListener;
    }

    /**
     * 设置SubProcess IPC 的 LinkEventListener
     */
    public static void setIPCFallbackLinkEventListener(LinkEventListener linkEventListener) {
        // HashSet.add ignores a listener equal to one already in the set, so repeated registration
        // does not cause repeated calls.
        if (null != linkEventListener) {
            IPC_FALLBACK_LINKEVENTLISTENER_SET.add(linkEventListener);
        }
    }

    /**
     * 设置SubProcess IPC 的 PacketReceiveListener
     */
    public static void setIPCFallbackPacketReceiveListener(PacketReceiveListener packetReceiveListener) {
        if (null != packetReceiveListener) {
            IPC_FALLBACK_PACKETRECEIVELISTENER_SET.add(packetReceiveListener);
        }
    }

    /**
     * 设置SubProcess IPC 的 PushNotifierListener
     */
    public static void setIPCFallbackPushNotifierListener(PushNotifierListener pushNotifierListener) {
        if (null != pushNotifierListener) {
            IPC_FALLBACK_PUSHNOTIFIERLISTENER_SET.add(pushNotifierListener);
        }
    }

    /**
     * 设置客户端Kwailink日志输出控制
     */
    public static void setEnableDebugLog(boolean enableDebugLog) {
        // These static switches are shared by all clients in the process and gate every MyLog call
        // in this class.
        LinkMyLogLevelControl.setEnableDebugLog(enableDebugLog);
    }
    /**
     * 设置客户端Kwailink ERROR日志输出控制
     */
    public static void setEnableErrorLog(boolean enableErrorLog){
        LinkMyLogLevelControl.setEnableErrorLog(enableErrorLog);
    }
    /**
     * 设置客户端Kwailink WARN日志输出控制
     */
    public static void setEnableWarnLog(boolean enableWarnLog){
        LinkMyLogLevelControl.setEnableWarnLog(enableWarnLog);
    }

    public static void setInstance(KwaiLinkClient instance) {
        // Overwrites any earlier instance; null clears it, after which getInstance returns null.
        KwaiLinkClient.sInstance = instance;
    }

    static KwaiLinkClient getInstance() {
        return KwaiLinkClient.sInstance;
    }

    /**
     * KwaiLink连接状态是否为已连接
     * @param state {@link #getKwaiLinkConnectState()} 获得到的状态
     */
    public static boolean isKwaiLinkConnected(int state) {
        // Compares against the LinkSession constants. getKwaiLinkConnectState also returns
        // STATE_DISCONNECTED when the service is missing or fails, so only a true result here
        // means the service really answered connected.
        return state == LinkSession.STATE_CONNECTED;
    }

    /**
     * KwaiLink连接状态是否为连接中
     * @param state {@link #getKwaiLinkConnectState()} 获得到的状态
     */
    public static boolean isKwaiLinkConnecting(int state) {
        // true only when the service itself reported connecting; the fallback path never yields
        // this state.
        return state == LinkSession.STATE_CONNECTING;
    }

    /**
     * KwaiLink连接状态是否为已断开
     * @param state {@link #getKwaiLinkConnectState()} 获得到的状态
     */
    public static boolean isKwaiLinkDisconnected(int state) {
        // Also true for the fallback value returned when the service is unbound or a call failed.
        return state == LinkSession.STATE_DISCONNECTED;
    }

}
