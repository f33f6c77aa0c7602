/*
 * Receives the outcome of a login attempt, tagged with the provider's login type string.
 */
package com.kwai.chat.components.login;

public interface OnLoginListener {

    void onLoginCancelled(String loginType, int reason);

    void onLoginFailed(String loginType, int reason);

    void onLoginSuccess(String loginType, String data, String orderData);

}
