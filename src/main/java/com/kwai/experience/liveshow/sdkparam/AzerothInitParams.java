/*
 * Supplies Azeroth middleware init parameters. The outer object owns one common-params instance
 * and returns it from getCommonParams. The inner class reads each value live on every call: the
 * application, device id, channel, and account and passport data from the account manager
 * singleton. It also reads the outer global id, so a setGlobalId call after construction is seen
 * by later getGlobalId calls.
 */
package com.kwai.experience.liveshow.sdkparam;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.base.DeviceIdManager;
import com.kwai.experience.combus.login.consts.LoginConst;
import com.kwai.middleware.azeroth.configs.DefaultInitCommonParams;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.configs.InitParams;

public class AzerothInitParams implements InitParams {

    /**
     * Created with the outer object, so getCommonParams always returns this same instance.
     */
    private AzerothInitCommonParams params = new AzerothInitCommonParams();

    /**
     * getGlobalId returns null until setGlobalId is called.
     */
    private String mGlobalId = null;

    public void setGlobalId(String value) {
        mGlobalId = value;
    }

    @Override
    public InitCommonParams getCommonParams() {
        return params;
    }

    /**
     * Non-static so it can read the enclosing object's mGlobalId.
     */
    public class AzerothInitCommonParams extends DefaultInitCommonParams {

        @Override
        public Application getContext() {
            return GlobalData.getApplication();
        }

        @Override
        public String getDeviceId() {
            return DeviceIdManager.getSoftDeviceId();
        }

        @Override
        public String getGlobalId() {
            return mGlobalId;
        }

        @Override
        public String getChannel() {
            return V2ReleaseChannelManager.getReleaseChannel();
        }

        @Override
        public String getUserId() {
            return String.valueOf(MyAccountManager.getInstance().getUserId());
        }

        @Override
        public String getPassportServiceID() {
            return LoginConst.SID;
        }

        @Override
        public String getPassportServiceToken() {
            return MyAccountManager.getInstance().getServiceToken();
        }

        @Override
        public String getPassportServiceSecurity() {
            return MyAccountManager.getInstance().getsSecurity();
        }

        @Override
        public String getPassportPassToken() {
            return MyAccountManager.getInstance().getPassToken();
        }

        @Override
        public boolean isLogined() {
            return MyAccountManager.getInstance().isLogin();
        }

        @Override
        public String getProductName() {
            return AIOConst.PRODUCT_NAME;
        }

        @Nullable
        @Override
        public Intent createIntentWithAnyUri(Context context, Uri uri, boolean isTrustUri, boolean needTrace) {
            // Always returns null, so no Intent is created for any URI, whatever the trust and
            // trace flags.
            return null;
        }
    }
}
