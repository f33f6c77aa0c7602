/*
 * Provides a lazily created singleton that builds a Retrofit ProfileApi with login cookies, and a
 * helper that fetches one user's profile through it. getInstance creates the instance once, and
 * the constructor runs init, which creates the API only on its first call. getProfile serializes
 * the user id to JSON and posts it through the API on an IO thread. The reply is handled on the
 * Android main thread, where both success and failure are only logged.
 */
package com.kwai.experience.combus.profile.oldversion;

import android.annotation.SuppressLint;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.http.retrofit.MyRetrofitWorker;
import com.kwai.experience.combus.http.retrofit.httpclient.CookieEnum;
import com.kwai.experience.combus.profile.oldversion.api.ProfileApi;
import com.kwai.experience.combus.profile.oldversion.data.ProfileData;
import com.kwai.experience.combus.profile.oldversion.request.ProfileGetRequest;
import com.kwai.experience.combus.profile.oldversion.response.BaseCodeResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@Deprecated
public class ProfileServer {

    private static final String TAG = "ProfileServer";

    /**
     * Guards init so later calls reuse the API built the first time.
     */
    private volatile boolean mHasInit;
    private ProfileApi mProfileApi;

    private static volatile ProfileServer sInstance;

    private ProfileServer() {
        this.init();
    }

    public static ProfileServer getInstance() {
        // Double-checked locking. The volatile field lets the unlocked first check see a fully
        // built instance, and the lock keeps two threads from both constructing one.
        if (sInstance == null) {
            synchronized (ProfileServer.class) {
                if (sInstance == null) {
                    sInstance = new ProfileServer();
                }
            }
        }
        return sInstance;
    }

    public void init() {
        if (mHasInit) {
            return;
        }

        mHasInit = true;
        initApi();
    }

    private void initApi() {
        mProfileApi = MyRetrofitWorker.getInstance().createApi("http://203.0.113.10:9300", CookieEnum.COOKIE_LOGIN, ProfileApi.class);
    }

    public ProfileApi getProfileApi() {
        return mProfileApi;
    }

    /**
     * The lint suppression covers the Disposable returned by subscribe, which is not kept.
     */
    @SuppressLint("CheckResult")
    private static void getProfile(long userId) {
        // init does nothing after its first call, so this only ensures the API exists.
        getInstance().init();
        String json = ProfileGetRequest.toJson(userId);
        // The body is the JSON from ProfileGetRequest, for example {"userId":42}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        getInstance()
                .getProfileApi()
                .getProfile(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseCodeResponse<ProfileData>>() {
                    @Override
                    public final void accept(BaseCodeResponse<ProfileData> profileDataBaseCodeResponse) throws Exception {
                        MyLog.w("get profile accept");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) throws Exception {
                        MyLog.e("get profile error");
                    }
                });
    }
}
