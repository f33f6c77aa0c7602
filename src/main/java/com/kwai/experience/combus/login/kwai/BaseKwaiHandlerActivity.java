/*
 * Receives the result intent from the Kwai app in a short-lived activity: it initializes the
 * shared SDK with the subclass's secret, lets the SDK parse the intent, and forwards login
 * responses to the handler registered in KwaiApi before finishing.
 */
package com.kwai.experience.combus.login.kwai;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.kwai.opensdk.IKwaiResponseHandler;
import com.kwai.opensdk.LoginResponse;
import com.kwai.opensdk.Response;

public abstract class BaseKwaiHandlerActivity extends Activity implements IKwaiResponseHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KwaiApi.setApplication((Application) getApplicationContext(), getAppSecret());
        KwaiApi.getInstance().handleResponse(getIntent(), this, this);
    }

    @Override
    public void onResponse(Response response) {
        // Only login responses are forwarded; any other response just closes the activity.
        if (response instanceof LoginResponse) {
            KwaiApi.setApplication((Application) getApplicationContext(), getAppSecret());
            KwaiApi.notifyResponse(response);
        }
        finish();
    }

    protected abstract String getAppSecret();
}
