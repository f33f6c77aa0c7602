/*
 * Wraps the single KwaiLinkClient that sends and receives long-link packets for the app. Received
 * packet batches go to PacketDataDispatcher. Connect state and session-key presence are cached in
 * two volatile fields, updated from the service-connected and state-changed callbacks, and a
 * KwaiLinkStateChangeEvent is posted whenever the cached state changes. getInstance builds the
 * client and registers it as the library instance. init() must then run to install the IPC
 * fallback listeners and the EventBus subscription. Without that subscription, the account-loaded
 * event never starts the link with the user's credentials.
 */
package com.kwai.experience.combus.kwailink;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.kwailink.client.KwaiLinkClient;
import com.kwai.chat.kwailink.client.KwaiLinkServiceConnectedListener;
import com.kwai.chat.kwailink.client.KwaiLinkServiceDiedListener;
import com.kwai.chat.kwailink.client.LinkEventListener;
import com.kwai.chat.kwailink.client.PacketReceiveListener;
import com.kwai.chat.kwailink.client.PushNotifierListener;
import com.kwai.chat.kwailink.client.SendPacketListener;
import com.kwai.chat.kwailink.client.ServiceCreatedListener;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.debug.AppLog;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.experience.combus.debug.event.ServerEnvironmentChangeEvent;
import com.kwai.experience.combus.event.AppLaunchAccountLoadInitCompletedEvent;
import com.kwai.experience.combus.event.KickOffEvent;
import com.kwai.experience.combus.kwailink.event.KwaiLinkStateChangeEvent;
import com.kwai.experience.combus.login.manager.TokenManager;
import com.kwai.experience.liveshow.LiveShowConst;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwaiLinkClientManager {
    /**
     * Lower bound in milliseconds for synchronous send timeouts, so 2000 becomes 5000.
     */
    static final int SHORT_TIMEOUT = 5 * 1000;

    /**
     * Last connect state seen from the link callbacks. It starts at the int default 0, is written
     * on callback and background threads, and is read by the state queries.
     */
    volatile int mKwaiLinkCurrentConnectState;
    /**
     * True only while the client reports both a service token and a session key;
     * isSendAvailableState also requires this.
     */
    volatile boolean mHasSessionKey;

    private static volatile KwaiLinkClientManager sInstance = null;

    public static KwaiLinkClientManager getInstance() {
        if (sInstance == null) {
            synchronized (KwaiLinkClientManager.class) {
                if (sInstance == null) {
                    sInstance = new KwaiLinkClientManager();
                }
            }
        }
        return sInstance;
    }

    private PacketReceiveListener mPacketReceiveListener = new PacketReceiveListener() {
        @Override
        public void onReceive(List<PacketData> list) {
            PacketDataDispatcher.getInstance().processReceivedPacketData(list);
        }
    };

    private KwaiLinkServiceConnectedListener mServiceConnectedListener = new KwaiLinkServiceConnectedListener() {
        @Override
        public void onKwaiLinkServiceConnected() {
            MyLog.w("kwailink service connected.");
            // Setup runs on a background task so the callback thread is not blocked. It sets app
            // info and server info and registers the listeners before it reads the state, so no
            // state change is missed.
            AsyncTaskManager.exeShortTimeConsumingTask(()->{
                getKwaiLinkClient().setClientAppInfo(new ClientAppInfo(LiveShowConst.KWAI_LINK_APP_ID, LiveShowConst.APP_NAME,
                        AndroidUtils.getCurrentVersionName(GlobalData.app())));
                getKwaiLinkClient().setCountryCode("", ServerEnvironmentManager.getKwaiLinkDefaultServerInfo());
                setLinkListeners();
                int linkConnectState = getKwaiLinkClient().getKwaiLinkConnectState();
                // The comparison uses the old cached value before it is overwritten. For example,
                // a cached 0 and a reported state other than 0 give true, and one event is posted.
                boolean needRefreshState = mKwaiLinkCurrentConnectState != linkConnectState;
                MyLog.w("kwailink service connected, mHasSessionKey=" + mHasSessionKey
                        + ", mKwaiLinkCurrentConnectState=" + mKwaiLinkCurrentConnectState+ ",linkConnectState="+linkConnectState);
                mHasSessionKey = getKwaiLinkClient().hasServiceTokeAndSessionKey();
                mKwaiLinkCurrentConnectState = linkConnectState;
                if (needRefreshState) {
                    EventBusProxy.post(new KwaiLinkStateChangeEvent());
                }
            });
        }
    };

    private KwaiLinkServiceDiedListener mServiceDiedListener = new KwaiLinkServiceDiedListener() {
        @Override
        public void onKwaiLinkServiceDied() {
            MyLog.w("kwailink service died.");
            // A died service loses its registered listeners, so they are set again before
            // re-initialising with the current account's credentials.
            setLinkListeners();
            initKwaiLink();
        }
    };

    private ServiceCreatedListener mServiceCreatedListener = new ServiceCreatedListener() {
        @Override
        public void onServiceCreated() {
            MyLog.w("kwailink service created.");
        }
    };


    private LinkEventListener mLinkEventListener = new LinkEventListener() {
        @Override
        public void onLinkEventGetServiceToken() {
            MyLog.w("kwailink get servicetoken");
            // The link is re-initialised only for a logged-in user, because initKwaiLink reads the
            // account's id, token and security values.
            if (MyAccountManager.getInstance().isLogin()) {
                initKwaiLink();
            }
        }

        @Override
        public void onLinkEventInvalidPacket() {
            MyLog.w("kwailink invalid packet");
        }

        @Override
        public void onLinkEventConnectStateChanged(int oldState, int newState) {
            MyLog.v("onLinkEventConnectStateChanged, oldState=" + oldState + ", newState=" + newState+" ,mCurrentState="+mKwaiLinkCurrentConnectState);
            // Compared before assignment, so a repeated callback with the same newState updates
            // the session flag but posts no event.
            boolean needRefreshState = mKwaiLinkCurrentConnectState != newState;
            mKwaiLinkCurrentConnectState = newState;
            mHasSessionKey = getKwaiLinkClient().hasServiceTokeAndSessionKey();
            if (needRefreshState) {
                EventBusProxy.post(new KwaiLinkStateChangeEvent());
            }
        }

        @Override
        public void onLinkEventInvalidServiceToken() {
            MyLog.w("kwailink invalid servicetoken");
            // An invalid service token triggers a token refresh.
            TokenManager.updateServiceToken();
        }

        @Override
        public void onLinkEventRelogin(int reasonCode, String reasonMsg) {
            MyLog.w("kwailink relogin, reasonCode=" + reasonCode + ", reasonMsg=" + reasonMsg);
            // A server-side relogin request reaches the rest of the app as a KickOffEvent that
            // carries the server's reason message.
            EventBusProxy.post(new KickOffEvent(reasonMsg));
        }

        @Override
        public void onLinkEventIgnoreActionDueToLogoff() {
            boolean isLogin = MyAccountManager.getInstance().isLogin();
            MyLog.w("kwailink ignore action due to logoff, isLogin=" + isLogin);
            if (isLogin) {
                initKwaiLink();
            }
        }
    };


    private PushNotifierListener mPushNotifierListener = new PushNotifierListener() {
        @Override
        public void onUploadLog(String data) {
            // The JSON is parsed off the callback thread. For {"logRetentionDays":[1,3]}, keepDays
            // becomes [1,3] and is passed to AppLog. A missing array does nothing, and malformed
            // JSON or a non-numeric element is swallowed, so no logs are cleaned.
            AsyncTaskManager.exeShortTimeConsumingTask(()->{
                MyLog.w("onUploadLog data=" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray array = json.optJSONArray("logRetentionDays");
                    if (array != null) {
                        int[] keepDays = new int[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            keepDays[i] = array.getInt(i);
                        }
                        AppLog.cleanAllNonRetentionLogs(keepDays);
                    }

                } catch (JSONException e) {
                }
            });
        }

        @Override
        public void onOtherPushNotifierData(String clientPushServiceName, String data) {

        }
    };

    /**
     * Field initialisers run in textual order, so both listeners passed here are already assigned
     * when the client is built.
     */
    private KwaiLinkClient mKwaiLinkClient = new KwaiLinkClient(GlobalData.app(), mServiceConnectedListener, mServiceDiedListener);

    final KwaiLinkClient getKwaiLinkClient() {
        return mKwaiLinkClient;
    }


    private KwaiLinkClientManager() {
        // Makes this client the library-wide instance that static KwaiLinkClient calls refer to.
        KwaiLinkClient.setInstance(mKwaiLinkClient);
    }

    public void init() {
        KwaiLinkClient.setEnableDebugLog(true);
        KwaiLinkClient.setEnableWarnLog(true);
        KwaiLinkClient.setEnableErrorLog(true);
        KwaiLinkClient.setServiceCreatedListener(mServiceCreatedListener);
        KwaiLinkClient.setIPCFallbackLinkEventListener(mLinkEventListener);
        KwaiLinkClient.setIPCFallbackPacketReceiveListener(mPacketReceiveListener);
        KwaiLinkClient.setIPCFallbackPushNotifierListener(mPushNotifierListener);
        EventBusProxy.register(this);
    }

    /**
     * These per-client listeners are reapplied on every service connect and every service death.
     */
    final void setLinkListeners() {
        getKwaiLinkClient().setPacketReceiveListener(mPacketReceiveListener);
        getKwaiLinkClient().setLinkEventListener(mLinkEventListener);
        getKwaiLinkClient().setPushNotifierListener(mPushNotifierListener);
    }

    private void initKwaiLink() {
        // The user id is passed as a string, together with the service token and security value
        // held by MyAccountManager.
        getKwaiLinkClient().init(String.valueOf(MyAccountManager.getInstance().getUserId()), MyAccountManager.getInstance().getServiceToken(), MyAccountManager.getInstance().getsSecurity());
    }

    /**
     * ASYNC delivery runs initKwaiLink on an EventBus background thread instead of the poster's
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(AppLaunchAccountLoadInitCompletedEvent event) {
        MyLog.v("AppLaunchAccountLoadInitCompletedEvent init link");
        initKwaiLink();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ServerEnvironmentChangeEvent event) {
        MyLog.v("ServerEnvironmentChangeEvent reset link");
        // The new server info is set before the reset so that the reconnect targets the changed
        // environment.
        getKwaiLinkClient().setCountryCode("", ServerEnvironmentManager.getKwaiLinkDefaultServerInfo());
        resetKwaiLink();
    }

    public void sendAsync(PacketData packetData) {
        AsyncTaskManager.exeShortTimeConsumingTask(()->{
            // This overload passes timeout 0 and queueBusiness true without applying the
            // COMMON_TIMEOUT minimum.
            getKwaiLinkClient().sendAsync(packetData, 0, true);
        });

    }

    public void sendAsync(final PacketData packetData, final int timeout, final boolean queueBusiness) {
        AsyncTaskManager.exeShortTimeConsumingTask(()->{
            // Timeouts below COMMON_TIMEOUT are raised to it, so 3000 becomes 10000 while 15000 is
            // kept.
            getKwaiLinkClient().sendAsync(packetData, (timeout < KwaiLinkConsts.COMMON_TIMEOUT) ? KwaiLinkConsts.COMMON_TIMEOUT : timeout, queueBusiness);

        });

    }

    public void sendAsync(PacketData packetData, final int timeout, final int cacheTimeoutMillis, final SendPacketListener listener, final boolean queueBusiness) {
        AsyncTaskManager.exeShortTimeConsumingTask(()->{
            // The wrapper lets callers pass a null listener. A negative error code is reported
            // with the localised network_error text, while zero or positive codes keep the server
            // message.
            getKwaiLinkClient().sendAsync(packetData, (timeout < KwaiLinkConsts.COMMON_TIMEOUT) ? KwaiLinkConsts.COMMON_TIMEOUT : timeout, cacheTimeoutMillis, new SendPacketListener() {
                @Override
                public void onResponse(PacketData packetData) {
                    if (listener != null) {
                        listener.onResponse(packetData);
                    }
                }

                @Override
                public void onFailed(int kwaiLinkErrorCode, String errorMsg) {
                    if (listener != null) {
                        listener.onFailed(kwaiLinkErrorCode, kwaiLinkErrorCode<0 ? GlobalData.app().getString(R.string.network_error) : errorMsg);
                    }
                }
            }, queueBusiness);

        });

    }

    /**
     * Passes a fixed 6000 as cacheTimeoutMillis.
     */
    public void sendAsync(PacketData packetData, int timeout, SendPacketListener listener, boolean queueBusiness) {
        sendAsync(packetData, timeout, 6000, listener, queueBusiness);
    }

    /**
     * Blocking call, so keep it off the main thread. It passes cache timeout 0 and false (do not
     * cache) as the last arguments.
     */
    public PacketData sendSyncWithoutCache(PacketData packetData, int timeout) {
        return getKwaiLinkClient().sendSync(packetData, (timeout < SHORT_TIMEOUT) ? SHORT_TIMEOUT : timeout, 0, false);
    }

    public PacketData sendSync(PacketData packetData, int timeout) {
        // The same 5000 ms minimum applies, so a timeout of 0 waits up to 5000 ms.
        return getKwaiLinkClient().sendSync(packetData, (timeout < SHORT_TIMEOUT) ? SHORT_TIMEOUT : timeout);
    }

    /**
     * A non-positive cache timeout is normalised to 0.
     */
    public PacketData sendSync(PacketData packetData, int timeoutMs, int cacheTimeoutMs) {
        // Timeout is raised to at least SHORT_TIMEOUT, so 1000 becomes 5000.
        return getKwaiLinkClient().sendSync(packetData, (timeoutMs < SHORT_TIMEOUT) ? SHORT_TIMEOUT : timeoutMs, (cacheTimeoutMs <= 0) ? 0 : cacheTimeoutMs);
    }

    public void setPushTokenInfoList(List<PushTokenInfo> list) {
        getKwaiLinkClient().setPushTokenInfoList(list);
    }

    public boolean isSendAvailableState() {
        // Sending counts as available only when the cached state is connected and a session key is
        // held; connected alone returns false.
        return KwaiLinkClient.isKwaiLinkConnected(mKwaiLinkCurrentConnectState) && mHasSessionKey;
    }

    public boolean isLinkConnecting() {
        return KwaiLinkClient.isKwaiLinkConnecting(mKwaiLinkCurrentConnectState);
    }

    public int getKwaiLinkCurrentConnectState() {
        return mKwaiLinkCurrentConnectState;
    }

    public void logoff() {
        MyLog.w("KwaiLinkClientManager logoff");
        getKwaiLinkClient().logoff();
    }

    public void resetKwaiLink() {
        MyLog.w("KwaiLinkClientManager resetKwaiLink");
        getKwaiLinkClient().resetKwaiLink();
    }

    public void setBackground(boolean background) {
        getKwaiLinkClient().setBackground(background);
    }

    public void forceReconnect() {
        getKwaiLinkClient().forceReconnet();

    }

    public void dumpLinkHeap(String filePath) {
        getKwaiLinkClient().dumpLinkHeap(filePath);

    }

}
