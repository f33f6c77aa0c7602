/*
 * Lazily builds one process-wide instance that owns a ConfigApi client. getInstance uses
 * double-checked locking on the class and a volatile field, so the constructor, and with it init,
 * runs once. init creates the Retrofit API against a fixed server address with the login cookie
 * mode, and getConfigApi hands out that client. Callers must go through getInstance, because the
 * API exists only after construction.
 */
package com.kwai.experience.combus.config.oldversion;

import com.kwai.experience.combus.config.oldversion.api.ConfigApi;
import com.kwai.experience.combus.http.retrofit.MyRetrofitWorker;
import com.kwai.experience.combus.http.retrofit.httpclient.CookieEnum;

public class ConfigServer {

    private static final String TAG = "ConfigServer";
    private static volatile ConfigServer sInstance;
    private volatile boolean mHasInit = false;
    private ConfigApi mConfigApi;

    private ConfigServer() {
        init();
    }

    public static ConfigServer getInstance() {
        if (sInstance == null) {
            synchronized (ConfigServer.class) {
                if (sInstance == null) {
                    sInstance = new ConfigServer();
                }
            }
        }
        return sInstance;
    }

    private void init() {
        // mHasInit turns a second init call into a no-op, so initApi builds the client at most
        // once per instance.
        if (mHasInit) {
            return;
        }
        mHasInit = true;
        initApi();
    }


    private void initApi() {
        mConfigApi = MyRetrofitWorker.getInstance().createApi("http://10.60.255.16:9300", CookieEnum.COOKIE_LOGIN, ConfigApi.class);
    }

    public ConfigApi getConfigApi() {
        return mConfigApi;
    }


}
