/*
 * Reports an MD5 digest of the device IMEI to an ad-activation endpoint with a blocking OkHttp
 * call. Staging uses the test host passed through the server-address lookup; otherwise the
 * production host is used. The digest is posted as JSON, and each call records one statistics
 * event with a success value of 1 or 0. The method returns the server's error info when a body was
 * read, or null otherwise.
 */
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
import com.kwai.experience.combus.statistic.StatisticsKey;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImeiUploadHelper {

    private static final String PRODUCTION_HOST = "https://open.example";
    private static final String TEST_HOST = "http://open-test.example";
    private static final String PATH = "/app/ad/active";
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * call.execute() blocks until the response arrives. On Android this must run off the main
     * thread.
     */
    public static HttpErrorInfo reportImei() {

        String imeiDigest = MD5Utils.getMd5Digest(DeviceUtils.getIMEI(GlobalData.app()));

        // In staging, the test host goes through getServerAddress before the path and app_id query
        // are appended.
        String url = ServerEnvironmentManager.isGeneralizedStaging() ? ServerEnvironmentManager.getServerAddress(TEST_HOST) + PATH + "?app_id=" + APP_ID : PRODUCTION_HOST + PATH + "?app_id=" + APP_ID;

        String postData = "{\"imei\":\"" + imeiDigest + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);

        Request request = new Request.Builder()
                .addHeader("os", "android")
                .addHeader("distribution-channels", V2ReleaseChannelManager.getReleaseChannel())
                .url(url)
                .post(body)
                .build();

        Call call = MyOkHttpClient.getInstance().
                getOkHttpClient().newCall(request);


        Map<String, String> data = new HashMap<>();
        // try-with-resources closes the response and its body on every path.
        try (Response response = call.execute()) {
            // The body is parsed only when the response is non-null, successful and has a
            // body. Otherwise control falls through to the failure event.
            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseBody = response.body().string();

                BaseHttpResponse baseResponse = new BaseHttpResponse(responseBody);
                // The success value is "1" only when the parsed body reports success. A reply with
                // an HTTP 200 status can still record "0".
                data.put("success", baseResponse.isSuccess() ? "1" : "0");
                Statistics.onEvent(StatisticsKey.ACTION_REPORT_IMEI, data);
                return baseResponse.errorInfo;
            }
        } catch (IOException e) {
            MyLog.e(e.getMessage());
        }

        // Reached after an IOException or a response that failed or had no body. The failure is
        // recorded and null is returned.
        data.put("success", "0");
        Statistics.onEvent(StatisticsKey.ACTION_REPORT_IMEI, data);
        return null;
    }

}
