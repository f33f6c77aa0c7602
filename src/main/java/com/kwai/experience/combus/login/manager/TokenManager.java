/*
 * Refreshes the service token by posting the pass-token request for LoginConst.SID. It runs either
 * asynchronously, on an IO thread with the result delivered on the main thread, or synchronously
 * on the caller's thread. Both paths pass the parsed response to updateTokenInternal. On result 0
 * that method stores the new service token, security value and pass token in MyAccountManager;
 * otherwise it shows a toast and posts a KickOffEvent.
 */
package com.kwai.experience.combus.login.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.KickOffEvent;
import com.kwai.experience.combus.login.consts.LoginConst;
import com.kwai.experience.combus.login.network.LoginServer;
import com.kwai.experience.combus.login.network.response.UpdateTokenResponse;
import com.kwai.experience.combus.utils.BizUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

@SuppressWarnings("unused")
public class TokenManager {
    public static final String TAG = "LoginLog#TokenManager";

    @SuppressLint("CheckResult")
    public static void updateServiceToken() {
        LoginServer.getInstance().getTokenApi().updateServiceToken(LoginConst.SID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateTokenResponse>() {
                    @Override
                    public void accept(UpdateTokenResponse response) throws Exception {
                        MyLog.w(TAG, "update token result");
                        updateTokenInternal(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Network or parsing errors are only logged; unlike a non-zero result, no
                        // toast or KickOffEvent follows.
                        MyLog.e(TAG, "update token error", e);
                    }
                });
    }

    /**
     * Blocks on the network call, so it must not run on the main thread. It returns true only when
     * the server answered with result 0.
     */
    @SuppressLint("CheckResult")
    public static boolean updateServiceTokenSync() {
        try {
            retrofit2.Call<UpdateTokenResponse> call = LoginServer.getInstance().getTokenApi().updateServiceTokenSync(LoginConst.SID);
            UpdateTokenResponse response = call.execute().body();
            // A non-success HTTP status has no body: the refresh failed, as on a network error.
            return response != null && updateTokenInternal(response);
        } catch (IOException e) {
            MyLog.e(TAG, "update token error", e);
            return false;
        }
    }

    private static boolean updateTokenInternal(UpdateTokenResponse response) {
        // Any non-zero result ends the session from the client's side: the user sees a message and
        // KickOffEvent subscribers are notified.
        if (response.getResult() == 0) {
            MyAccountManager.getInstance().setServiceTokenAndPassToken(response.getSToken(), response.getSSecurity(), response.getPassToken());
            return true;
        } else {
            String message = response.getErrorMsg();
            // A message from the server takes priority; the local strings are used only when it is
            // null or empty.
            if (TextUtils.isEmpty(message)) {
                // 100110033: the account was kicked off
                if (response.getResult() == 100110033) {
                    message = GlobalData.app().getString(R.string.login_kick_off);
                } else {
                    message = GlobalData.app().getString(R.string.login_token_invalid);
                }
            }
            BizUtils.showToastShort(message);
            EventBusProxy.post(new KickOffEvent(message));
            return false;
        }
    }
}
