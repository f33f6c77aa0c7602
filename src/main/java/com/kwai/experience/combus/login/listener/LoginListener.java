/*
 * Callbacks for phone login: move to code entry for a number, report success or failure, and close
 * the current fragment.
 */
package com.kwai.experience.combus.login.listener;

import com.kwai.experience.combus.login.network.response.LoginByPhoneResponse;

public interface LoginListener {

    void nextVerifyCode(String phone);


    void loginSuccess(LoginByPhoneResponse userInfo);

    void loginFailed();


    void closeCurrentFragment();
}
