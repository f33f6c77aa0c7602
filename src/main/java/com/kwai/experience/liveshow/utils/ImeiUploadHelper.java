package com.kwai.experience.liveshow.utils;

import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.statistics.Statistics;
import com.kwai.chat.components.utils.DeviceUtils;
import com.kwai.chat.components.utils.MD5Utils;
import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.experience.combus.http.BaseHttpResponse;
import com.kwai.experience.combus.http.HttpErrorInfo;
import com.kwai.experience.combus.http.MyOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.e;
import okhttp3.v;
import okhttp3.z;

public class ImeiUploadHelper {

    private static final String PRODUCTION_HOST = "https://open.example";
    private static final String TEST_HOST = "http://open-test.example";
    private static final String PATH = "/app/ad/active";
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * Posts the MD5 digest of the device IMEI to the activation endpoint. The call is synchronous,
     * so it must run off the main thread. It records a REPORT_IMEI event with success "1" or "0".
     * It returns the parsed error info, or null when no usable response arrives.
     */
    public static HttpErrorInfo reportImei() {

        new ArrayList<>();
        String imei = MD5Utils.getMd5Digest(DeviceUtils.getIMEI(GlobalData.app()));

        // Staging environments use the test host; both hosts share the path and the app_id query.
        String url = ServerEnvironmentManager.isGeneralizedStaging() ? TEST_HOST + PATH + "?app_id=" + APP_ID : PRODUCTION_HOST + PATH + "?app_id=" + APP_ID;

        String postData = "{\"imei\":\"" + imei + "\"}";
        final v MEDIA_TYPE_JSON = v.b("application/json; charset=utf-8");
        aa body = aa.create(MEDIA_TYPE_JSON, postData);

        z request = new z.a_2()
                .b("os", "android")
                .b("distribution-channels", V2ReleaseChannelManager.getReleaseChannel())
                .a(url)
                .a(body)
                .b();

        e call = MyOkHttpClient.getInstance().
                getOkHttpClient().a(request);


        HttpErrorInfo errorInfo = null;
        Map<String, String> data = new HashMap<>();
        try {
            ab response = call.execute();
            // The body is parsed only when the response is non-null, c() holds and g() is
            // non-null. Otherwise control falls through to the failure event.
            if (response != null && response.c() && response.g() != null) {
                String responseBody = response.g().f();

                BaseHttpResponse baseResponse = new BaseHttpResponse(responseBody);
                data.put("success", baseResponse.isSuccess() ? "1" : "0");
                Statistics.onEvent("REPORT_IMEI", data);
                errorInfo = baseResponse.errorInfo;
                return errorInfo;
            }
        } catch (IOException e) {
            MyLog.e(e.getMessage());
        }

        // Reached after an IOException or an unusable response; records "0" and returns null.
        data.put("success", "0");
        Statistics.onEvent("REPORT_IMEI", data);
        return null;
    }

}
