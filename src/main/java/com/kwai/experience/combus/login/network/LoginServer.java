/*
 * Lazily creates one process-wide holder of the two Retrofit service interfaces for the login
 * host. LoginApi is created with default settings and TokenApi with CookieEnum.COOKIE_OVERDUE.
 * getInstance uses double-checked locking on a volatile field, so the constructor, and with it API
 * creation, runs once.
 */
package com.kwai.experience.combus.login.network;

import com.kwai.experience.combus.http.retrofit.MyRetrofitWorker;
import com.kwai.experience.combus.http.retrofit.httpclient.CookieEnum;
import com.kwai.experience.combus.login.network.api.LoginApi;
import com.kwai.experience.combus.login.network.api.TokenApi;

@SuppressWarnings("unused")
public class LoginServer {
    private static final String TAG = "LoginServer";

    private static volatile LoginServer sInstance;

    private volatile boolean mHasInit;

    private LoginApi mLoginApi;
    private TokenApi mTokenApi;

    private LoginServer() {
        init();
    }

    public static LoginServer getInstance() {
        // The volatile field lets this unlocked first check see a fully built instance. The second
        // check inside the lock stops two threads from both constructing one.
        if (sInstance == null) {
            synchronized (LoginServer.class) {
                if (sInstance == null) {
                    sInstance = new LoginServer();
                }
            }
        }
        return sInstance;
    }

    private void init() {
        if (mHasInit) {
            return;
        }
        mHasInit = true;
        initApi();
    }

    private void initApi() {
        mLoginApi = MyRetrofitWorker.getInstance().createApi("https://id.example/", LoginApi.class);
        mTokenApi = MyRetrofitWorker.getInstance().createApi("https://id.example/", CookieEnum.COOKIE_OVERDUE, TokenApi.class);
    }

    public LoginApi getLoginApi() {
        return mLoginApi;
    }

    public TokenApi getTokenApi() {
        return mTokenApi;
    }
}
