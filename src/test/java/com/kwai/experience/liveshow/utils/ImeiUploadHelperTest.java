package com.kwai.experience.liveshow.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.DeviceUtils;
import com.kwai.chat.components.utils.MD5Utils;
import com.kwai.experience.combus.http.HttpErrorInfo;
import com.kwai.experience.liveshow.TestLiveShowApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.ActivationEndpoints;
import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class ImeiUploadHelperTest {

    @Test
    public void reportsTheImeiDigestToTheActivationServer() throws Exception {
        TelephonyManager tm = (TelephonyManager) GlobalData.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("861234567890123");
        ApiServer.start(80);
        try {
            HttpErrorInfo info = ImeiUploadHelper.reportImei();
            assertTrue(info.isSuccessCode());
            assertTrue(ActivationEndpoints.ACTIVATIONS.containsKey(MD5Utils.getMd5Digest(DeviceUtils.getIMEI(GlobalData.app()))));
        } finally {
            ApiServer.stop();
        }
    }

    @Test
    public void noServerGivesNull() {
        assertNull(ImeiUploadHelper.reportImei());
    }
}
