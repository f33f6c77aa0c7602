/*
 * Activity that receives the result intent coming back from the Kwai app. onCreate initializes the
 * SDK with the subclass's app secret and passes the intent to handleResponse, which calls back
 * onResponse. Login responses are forwarded through KwaiApi to whichever handler KwaiLogin
 * registered, and the activity finishes in every case.
 */
package com.kwai.chat.components.login.kwai;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.kwai.chat.components.utils.IntentUtils;
import com.kwai.opensdk.IKwaiResponseHandler;
import com.kwai.opensdk.LoginResponse;
import com.kwai.opensdk.Response;

public abstract class BaseKwaiHandlerActivity extends Activity implements IKwaiResponseHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KwaiApi.setApplication((Application) getApplicationContext(), getAppSecret());
        // An error while handling the intent finishes the activity, as a response would.
        try {
            KwaiApi.getInstance().handleResponse(getIntent(), this, this);
        } catch (Throwable e) {
            IntentUtils.finish(this);
        }
    }

    protected abstract String getAppSecret();

    @Override
    public void onResponse(Response response) {
        if (response instanceof LoginResponse) {
            // This repeat call does nothing once KwaiApi's init flag is set; it only initializes
            // the SDK when that flag is still clear.
            KwaiApi.setApplication((Application) getApplicationContext(), getAppSecret());
            KwaiApi.notifyResponse(response);
        }
        IntentUtils.finish(this);
    }
}
