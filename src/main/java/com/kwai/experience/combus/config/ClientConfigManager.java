/*
 * Keeps the client configuration modules in memory, restores them from preferences at startup and
 * refreshes them from the server over a long-connection request. The singleton's constructor loads
 * stored JSON on a background task and then posts an init event. Reads made before that load
 * finishes see an empty map and get a fresh ResourceConfig. checkUpdateAsync sends each module's
 * name and current version. The response is parsed into BaseConfig objects, put into the shared
 * concurrent map, written back to preferences and announced with an update event.
 */
package com.kwai.experience.combus.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.newproduct.game.virtual.life.nano.VirtualLifeConfig;
import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.chat.kwailink.client.SendPacketListener;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.experience.combus.config.biz.ConfigCmd;
import com.kwai.experience.combus.config.data.BaseConfig;
import com.kwai.experience.combus.config.data.ResourceConfig;
import com.kwai.experience.combus.config.event.ClientConfigInitEvent;
import com.kwai.experience.combus.config.event.ClientConfigUpdateEvent;
import com.kwai.experience.combus.kwailink.KwaiLinkClientManager;
import com.kwai.experience.combus.kwailink.KwaiLinkConsts;
import com.kwai.experience.combus.kwailink.KwaiLinkPackProcessException;
import com.kwai.experience.combus.kwailink.KwaiLinkPacketProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfigManager {

    private static final String TAG = "ClientConfigManager";

    /**
     * Thirty minutes in milliseconds: 60 * 30 * 1000 = 1,800,000.
     */
    private static final long CONFIG_SYNC_TIME_INTERVAL = 60 * 30 * 1000L;// 半小时
    /**
     * Only names in this list are loaded, requested, accepted from a response or saved; it holds
     * just the resource module.
     */
    private static final List<String> CONFIG_MODULES = Arrays.asList(ResourceConfig.getName());

    /**
     * Time of the last response that carried any config; starting at 0 makes the first
     * checkUpdateAsync call always reach the server.
     */
    private long mLastTs = 0L;
    private static volatile ClientConfigManager sInstance;
    /**
     * Written by the local-load task and the network callback on other threads, hence the
     * concurrent map.
     */
    private ConcurrentMap<String, BaseConfig> mConfigMap;

    public static ClientConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ClientConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ClientConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Local loading runs off the caller's thread, so code that needs the stored values should wait
     * for ClientConfigInitEvent.
     */
    private ClientConfigManager() {
        mConfigMap = new ConcurrentHashMap<>();
        // 进入这个类之后，需要优先加载本地配置
        AsyncTaskManager.exeShortTimeConsumingTask(() -> {
            loadFromLocal();
            // 本地加载后抛出事件
            EventBusProxy.post(new ClientConfigInitEvent());
        });
    }

    /**
     * 从Preference中加载配置 构造config对象
     */
    private void loadFromLocal() {
        BaseConfig config;
        for (String name : CONFIG_MODULES) {
            String itemStr = PreferenceUtils.getDefaultString(GlobalData.app(), name, "");
            if (!TextUtils.isEmpty(itemStr)) {
                config = null;
                try {
                    // Malformed JSON is logged and that module stays absent; configs loaded here
                    // keep a null origin value, so saveToLocal does not write them back.
                    config = getClientConfigObject(name, new JSONObject(itemStr));
                } catch (JSONException e) {
                    MyLog.e(TAG, e);
                }
                if (config != null) {
                    mConfigMap.put(name, config);
                }
            }
        }
        //到这里，本地配置已经加载完成
        MyLog.w(TAG, "loadFromLocal mConfigMap size=" + mConfigMap.size());
    }


    /**
     * config请求，距上次成功同步超过半小时才会再次请求
     */
    public void checkUpdateAsync() {
        // 两次访问的时间间隔大于半小时
        if (System.currentTimeMillis() - mLastTs > CONFIG_SYNC_TIME_INTERVAL) {
            // mLastTs moves only when a response carries configs, so a failed, timed-out or empty
            // reply lets the next call try again.
            loadFromServer();
        }
    }

    @SuppressLint("CheckResult")
    private void loadFromServer() {
        VirtualLifeConfig.ClientConfigParam configParamPb;
        List<VirtualLifeConfig.ClientConfigParam> configParams = new ArrayList<>();
        BaseConfig config;
        for (String name : CONFIG_MODULES) {
            config = mConfigMap.get(name);
            configParamPb = new VirtualLifeConfig.ClientConfigParam();
            configParamPb.name = name;
            // Version 0 marks a module with no local copy yet, as on a first launch before
            // anything was saved.
            configParamPb.version = config == null ? 0 : config.getVersion();

            configParams.add(configParamPb);
        }

        VirtualLifeConfig.ClientConfigGetRequest request = new VirtualLifeConfig.ClientConfigGetRequest();
        request.clientConfigParam = configParams.toArray(new VirtualLifeConfig.ClientConfigParam[configParams.size()]);

        PacketData packet = new PacketData();
        packet.setCommand(ConfigCmd.CLIENT_CONFIG_GET);
        packet.setData(MessageNano.toByteArray(request));

        // Times out after COMMON_TIMEOUT (10 s).
        KwaiLinkClientManager.getInstance().sendAsync(packet, KwaiLinkConsts.COMMON_TIMEOUT, new SendPacketListener() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onResponse(PacketData packet) {
                try {
                    VirtualLifeConfig.ClientConfigGetResponse configResponse = KwaiLinkPacketProcessor.processPacket(packet, VirtualLifeConfig.ClientConfigGetResponse.class);
                    boolean isChanged = false;
                    // Only a non-empty config list counts as a change; an empty list still leads
                    // to a save and an update event with isChanged false.
                    if (configResponse != null && configResponse.clientConfig != null && configResponse.clientConfig.length > 0) {
                        mLastTs = System.currentTimeMillis();
                        isChanged = true;

                        for (VirtualLifeConfig.ClientConfig item : configResponse.clientConfig) {
                            // Names outside CONFIG_MODULES are dropped, and a parse failure keeps
                            // the previous config for that name.
                            if (CONFIG_MODULES.contains(item.name)) {
                                BaseConfig config = null;
                                try {
                                    config = getClientConfigObject(item.name, new JSONObject(item.data));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (config != null) {
                                    // The raw string is kept so saveToLocal stores exactly what
                                    // the server sent, in the form loadFromLocal parses.
                                    config.setOriginValue(item.data);
                                    mConfigMap.put(item.name, config);
                                }
                            }
                        }
                    }
                    saveToLocal();
                    // 配置加载完成之后，发送事件通知
                    EventBusProxy.post(new ClientConfigUpdateEvent(isChanged));
                } catch (KwaiLinkPackProcessException e) {
                    // A packet that cannot be processed is logged and no update event is posted.
                    MyLog.e(e.getMessage());
                }
            }
        }, true);
    }

    /**
     * Writes each module's raw string under its module name, then clears it so later saves skip
     * data already stored.
     */
    private void saveToLocal() {
        for (String moduleName : CONFIG_MODULES) {
            BaseConfig config = mConfigMap.get(moduleName);
            // A config loaded from preferences, or saved already, has no raw string: it is stored.
            if (config == null || config.getOriginValue() == null) {
                continue;
            }

            PreferenceUtils.setDefaultString(GlobalData.app(), moduleName, config.getOriginValue());
            config.clearValue();
        }
    }

    /**
     * Returns null for any name but the resource module; ResourceConfig.parseJson catches its own
     * JSON errors, so only building the JSONObject can throw to callers.
     */
    private BaseConfig getClientConfigObject(String name, JSONObject jsonObject) {
        BaseConfig config = null;
        if (isResourceConfig(name)) {
            config = new ResourceConfig();
        }
        if (config != null) {
            config.parseJson(jsonObject);
        }
        return config;
    }

    private boolean isResourceConfig(String name) {
        return ResourceConfig.getName().equals(name);
    }

    /**
     * Never returns null: a missing entry yields a new, unparsed ResourceConfig whose URL lookups
     * use the built-in default rule.
     */
    public ResourceConfig getResourceConfig() {
        if (mConfigMap == null) {
            return new ResourceConfig();
        }
        ResourceConfig config = (ResourceConfig) mConfigMap.get(ResourceConfig.getName());
        return config == null ? new ResourceConfig() : config;
    }
}
