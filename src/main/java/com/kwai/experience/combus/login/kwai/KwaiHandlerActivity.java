/*
 * Concrete handler activity that supplies LoginConst.KWAI_APP_ID as the secret for SDK init.
 */
package com.kwai.experience.combus.login.kwai;

import com.kwai.experience.combus.login.consts.LoginConst;

public class KwaiHandlerActivity extends BaseKwaiHandlerActivity {

    @Override
    protected String getAppSecret() {
        return LoginConst.KWAI_APP_ID;
    }
}
