/*
 * Template for a login provider. login stores the listener and then calls the subclass's _login.
 * Subclasses report outcomes through the protected onLogin methods, which forward them to the
 * listener tagged with getLoginType. release clears the listener before calling _release, so any
 * outcome reported afterwards is dropped.
 */
package com.kwai.chat.components.login;

import android.app.Activity;

public abstract class BaseLogin {

    protected Activity mActivity;
    private OnLoginListener mLoginListener;

    public BaseLogin(Activity activity) {
        mActivity = activity;
    }

    public void login(OnLoginListener listener) {
        mLoginListener = listener;
        _login();
    }

    public void release() {
        mLoginListener = null;
        _release();
    }

    protected void onLoginCancelled(int reason) {
        // The field is read once into a local, so the null check and the call use the same
        // listener even if release clears the field in between.
        OnLoginListener listener = mLoginListener;
        if (listener != null) {
            listener.onLoginCancelled(getLoginType(), reason);
        }
    }

    protected void onLoginFailed(int reason) {
        OnLoginListener listener = mLoginListener;
        if (listener != null) {
            listener.onLoginFailed(getLoginType(), reason);
        }
    }

    protected void onLoginSuccess(String data, String orderData) {
        OnLoginListener listener = mLoginListener;
        if (listener != null) {
            listener.onLoginSuccess(getLoginType(), data, orderData);
        }
    }

    protected abstract void _login();

    protected abstract void _release();

    protected abstract String getLoginType();
}
