/*
 * Drives phone sign-in in two steps: sendSmsCode asks the server to text a code to the number,
 * then loginBySmsCode sends the number with that code. Both run a LoginServer call on the IO
 * scheduler, deliver on the Android main thread, tie it to the bridge's destroy lifecycle and
 * forward the response or a failure to the weakly held bridge. Neither checks the result code, so
 * the bridge must read getResult itself.
 */
package com.kwai.experience.combus.login.presenter;

import android.annotation.SuppressLint;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.login.consts.LoginConst;
import com.kwai.experience.combus.login.network.LoginServer;
import com.kwai.experience.combus.login.network.response.BaseResultResponse;
import com.kwai.experience.combus.login.network.response.LoginByPhoneResponse;
import com.kwai.experience.combus.login.presenter.base.BaseRxPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LoginPhonePresenter extends BaseRxPresenter<LoginPhonePresenter.ILoginPhoneBridge> {

    private static final String TAG = "LoginPhonePresenter";

    public interface ILoginPhoneBridge extends BaseRxPresenter.IRxBridge {

        void sendCode(BaseResultResponse response);

        void sendCodeError();

        void loginBySmsCode(LoginByPhoneResponse response);

        void loginBySmsCodeError();
    }

    public LoginPhonePresenter(ILoginPhoneBridge bridge) {
        super(bridge);
    }

    /**
     * Lint's CheckResult warning is suppressed because the returned Disposable is dropped;
     * bindDestroy ends the subscription instead.
     */
    @SuppressLint("CheckResult")
    public void sendSmsCode(String phone) {
        // Skips the request entirely when the bridge has been collected, since the chain below
        // needs it for bindDestroy.
        if (!isValid()) {
            return;
        }
        // The phone number goes out with the fixed argument 200 and the country calling code
        // "+86".
        LoginServer.getInstance().getLoginApi()
                .sendSmsCode(200, phone, "+86")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mBridgeWeakRef.get().bindDestroy())
                .subscribe(new Consumer<BaseResultResponse>() {
                    @Override
                    public void accept(BaseResultResponse response) throws Exception {
                        MyLog.w(TAG, "send sms code accept");
                        // Checked again because the bridge may have been collected while the
                        // request was in flight.
                        if (isValid()) {
                            mBridgeWeakRef.get().sendCode(response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable is only logged as a fixed message; the bridge gets no
                        // details.
                        MyLog.e(TAG, "send sms code error");
                        if (isValid()) {
                            mBridgeWeakRef.get().sendCodeError();
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void loginBySmsCode(String phone, String authCode) {
        if (!isValid()) {
            return;
        }

        // LoginConst.SID and the same "+86" prefix as sendSmsCode go with the number and the code
        // the user entered.
        LoginServer.getInstance().getLoginApi().loginBySmsCode(LoginConst.SID, phone,
                "+86", authCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mBridgeWeakRef.get().bindDestroy())
                .subscribe(new Consumer<LoginByPhoneResponse>() {

                    @Override
                    public void accept(LoginByPhoneResponse response) throws Exception {
                        MyLog.w(TAG, "login by sms code accept");
                        if (isValid()) {
                            mBridgeWeakRef.get().loginBySmsCode(response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MyLog.e(TAG, "login by sms code error");
                        if (isValid()) {
                            mBridgeWeakRef.get().loginBySmsCodeError();
                        }
                    }
                });
    }
}
