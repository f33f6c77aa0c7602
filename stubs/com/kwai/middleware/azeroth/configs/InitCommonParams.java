/*
 * Stand-in (Azeroth SDK): the app's identity and login state, read on each call.
 */
package com.kwai.middleware.azeroth.configs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public interface InitCommonParams {

    Application getContext();

    String getDeviceId();

    String getGlobalId();

    String getChannel();

    String getUserId();

    String getPassportServiceID();

    String getPassportServiceToken();

    String getPassportServiceSecurity();

    String getPassportPassToken();

    boolean isLogined();

    String getProductName();

    Intent createIntentWithAnyUri(Context context, Uri uri, boolean isTrustUri, boolean needTrace);
}
