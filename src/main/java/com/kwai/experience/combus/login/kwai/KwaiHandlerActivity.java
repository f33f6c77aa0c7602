package com.kwai.experience.combus.login.kwai;

public class KwaiHandlerActivity extends BaseKwaiHandlerActivity {

    @Override
    protected String getAppSecret() {
        // Passed to KwaiApi.setApplication as the app secret.
        return "YOUR_KWAI_APP_ID";
    }
}
