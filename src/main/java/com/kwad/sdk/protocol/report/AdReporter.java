/*
 * Builds a report body from a template's ids, the first AdInfo's creativeId and optional extra
 * JSON, and posts it through AdRequestManagerImpl.post on one shared background thread. Reports
 * therefore go out one at a time, in the order report was called, and the caller never waits on
 * the network.
 */
package com.kwad.sdk.protocol.report;

import com.kwad.sdk.log.Logger;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.request.AdRequestManagerImpl;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends ad events to the ad server in the background: 1 impression, 2 click, 399 play start,
 * 400 play end. A failed report is only logged.
 */
public class AdReporter {
    /**
     * A single static thread keeps every report in the process ordered and off the caller's
     * thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void report(final AdTemplateSsp adTemplate, final int actionType, final JSONObject ext) {
        // A null template sends nothing.
        if (adTemplate == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("actionType", actionType);
                    body.put("posId", adTemplate.posId);
                    body.put("llsid", adTemplate.llsid);
                    // Without an AdInfo the report still goes out, only without a creativeId.
                    AdInfo adInfo = adTemplate.getDefaultAdInfo();
                    if (adInfo != null) {
                        body.put("creativeId", adInfo.adBaseInfo.creativeId);
                    }
                    if (ext != null) {
                        body.put("ext", ext);
                    }
                    AdRequestManagerImpl.post("/ad/report", body);
                } catch (Exception e) {
                    Logger.error("KsAdSDK", "report " + actionType + " failed: " + e);
                }
            }
        });
    }
}
