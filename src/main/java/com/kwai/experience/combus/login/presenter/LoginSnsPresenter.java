/*
 * Signs in with a third-party account: loginQQ sends a QQ access token, while loginWeChat and
 * loginKwai send an authorization code, each tagged with its LoginConst app id. Both private paths
 * check the bridge, reject an empty credential without any request, then run the LoginServer call
 * on the IO scheduler, deliver on the main thread and bind it to the bridge's destroy lifecycle.
 * The reply is sorted into one of four bridge callbacks, each given the app id so one bridge can
 * tell the providers apart.
 */
package com.kwai.experience.combus.login.presenter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.login.consts.LoginConst;
import com.kwai.experience.combus.login.network.LoginServer;
import com.kwai.experience.combus.login.network.response.LoginBySnsResponse;
import com.kwai.experience.combus.login.presenter.base.BaseRxPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LoginSnsPresenter extends BaseRxPresenter<LoginSnsPresenter.ILoginSnsBridge> {

    private static final String TAG = "LoginSnsPresenter";

    /**
     * loginSuccess gets result 1, loginFail any other result, loginFailWithException a request
     * error, all on the main thread; loginFailWithoutToken fires synchronously on the caller's
     * thread when the credential is null or empty.
     */
    public interface ILoginSnsBridge extends BaseRxPresenter.IRxBridge {

        void loginSuccess(String appId, LoginBySnsResponse response);

        void loginFail(String appId, LoginBySnsResponse response);

        void loginFailWithoutToken(String appId);

        void loginFailWithException(String appId);
    }

    public LoginSnsPresenter(ILoginSnsBridge bridge) {
        super(bridge);
    }

    public void loginQQ(String qqAccessToken) {
        loginByAccessToken(LoginConst.MY_QQ_APP_ID, qqAccessToken);
    }

    public void loginWeChat(String weChatAuthCode) {
        loginByAuthCode(LoginConst.MY_WX_APP_ID, weChatAuthCode);
    }

    public void loginKwai(String kwaiAuthCode) {
        loginByAuthCode(LoginConst.MY_KWAI_APP_ID, kwaiAuthCode);
    }

    /**
     * Same flow as loginByAuthCode but calls the access-token endpoint; loginQQ is its only
     * caller.
     */
    @SuppressLint("CheckResult")
    private void loginByAccessToken(String appId, String accessToken) {
        if (!isValid()) {
            return;
        }

        // TextUtils.isEmpty is true for both null and "", so either reports loginFailWithoutToken
        // at once and sends nothing.
        if (TextUtils.isEmpty(accessToken)) {
            mBridgeWeakRef.get().loginFailWithoutToken(appId);
            return;
        }
        // appId is captured by both consumers below so every callback reports which provider it
        // came from.
        LoginServer.getInstance().getLoginApi().loginByAccessToken(appId, LoginConst.SID, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mBridgeWeakRef.get().bindDestroy())
                .subscribe(new Consumer<LoginBySnsResponse>() {
                    @Override
                    public void accept(@NonNull LoginBySnsResponse response) throws Exception {
                        MyLog.w(TAG, "login by access token accept, appId=" + appId);
                        if (isValid()) {
                            // result 1 means success
                            if (response.getResult() == 1) {
                                MyLog.w(TAG, "login by access token success");
                                mBridgeWeakRef.get().loginSuccess(appId, response);
                            } else {
                                MyLog.w(TAG, "login by access token fail");
                                mBridgeWeakRef.get().loginFail(appId, response);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        MyLog.e(TAG, "login by access token error, appId=" + appId);
                        // Any error from the request chain lands here; only the app id is passed
                        // on, not the throwable.
                        if (isValid()) {
                            mBridgeWeakRef.get().loginFailWithException(appId);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void loginByAuthCode(String appId, String authCode) {
        if (!isValid()) {
            return;
        }

        if (TextUtils.isEmpty(authCode)) {
            mBridgeWeakRef.get().loginFailWithoutToken(appId);
            return;
        }
        LoginServer.getInstance().getLoginApi().loginByAuthCode(appId, LoginConst.SID, authCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mBridgeWeakRef.get().bindDestroy())
                .subscribe(new Consumer<LoginBySnsResponse>() {
                    @Override
                    public void accept(@NonNull LoginBySnsResponse response) throws Exception {
                        MyLog.w(TAG, "login by auth code accept, appId=" + appId);
                        if (isValid()) {
                            // result 1 means success
                            if (response.getResult() == 1) {
                                MyLog.w(TAG, "login by auth code success");
                                mBridgeWeakRef.get().loginSuccess(appId, response);
                            } else {
                                MyLog.w(TAG, "login by auth code fail");
                                mBridgeWeakRef.get().loginFail(appId, response);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        MyLog.e(TAG, "login by auth code error, appId=" + appId);
                        if (isValid()) {
                            mBridgeWeakRef.get().loginFailWithException(appId);
                        }
                    }
                });
    }
}
