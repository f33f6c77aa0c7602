/*
 * Stand-in for the maker's closed OpenSDK: the sign-in API made by {@link KwaiAPIFactory}.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Intent;

public interface IKwaiAPI {

    boolean sendRequest(Activity activity, LoginRequest request);

    void handleResponse(Intent intent, Activity activity, IKwaiResponseHandler handler);

    boolean isKwaiAppInstalled();

    boolean isKwaiAppSupportAPI();

    void logoff();
}
