/*
 * Screen-side contract: accepts an OAuth grant payload with a method name and exposes its
 * Activity.
 */
package com.kwai.experience.combus.webview.presenter;

import android.app.Activity;

import org.json.JSONObject;

public interface IWebViewBridge {
    void onOauthGrant(JSONObject jsonObject, String method);

    Activity getActivity();
}
