/*
 * Loads reward-video and interaction ads. Each public load method hands loadAds a style name, a
 * constructor that turns a template into an ad, and the listener method to deliver to. On the
 * single worker thread, load builds the request body from the AdScene and the SDK config, posts
 * it, parses the templates and records {result, msg} in a two-slot status array; loadAds then
 * builds each ad there and posts one delivery to the main looper. Every load ends in exactly one
 * delivery, with an empty list on any failure, and loads run one after another because the worker
 * has one thread.
 */
package com.kwad.sdk.protocol.request;

import android.os.Handler;
import android.os.Looper;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;
import com.kwad.sdk.ad.InteractionAdImpl;
import com.kwad.sdk.ad.RewardVideoAdImpl;
import com.kwad.sdk.cache.IoUtils;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.log.Logger;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the ad server for ads on one worker thread. The ads are built there too, because building
 * one downloads its material; the listener is then called on the main thread.
 */
public class AdRequestManagerImpl implements IAdRequestManager {
    /**
     * The value of the answer's result field that counts as success; any other value yields no
     * templates.
     */
    public static final int RESULT_OK = 1;
    /** The server could not be asked, or its answer could not be read. */
    public static final int RESULT_ERROR = -1;

    /**
     * One thread per manager, so loads on the same manager are served in call order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadRewardVideoAd(final AdScene adScene, final RewardVideoAdListener listener) {
        // The builder runs on the worker thread, so the ad constructor may block, while the
        // listener is called on the main thread.
        loadAds(adScene, "reward", RewardVideoAdImpl::new, listener::onRewardVideoAdLoad);
    }

    @Override
    public void loadInteractionAd(final AdScene adScene, final InteractionAdListener listener) {
        loadAds(adScene, "interaction", InteractionAdImpl::new, listener::onInteractionAdLoad);
    }

    /**
     * Turns one parsed template into a ready ad of type T.
     */
    private interface Builder<T> {
        T build(AdTemplateSsp template);
    }

    /**
     * Receives the result code, the message and the ads, once per load, on the main thread.
     */
    private interface Delivery<T> {
        void deliver(int result, String msg, List<T> ads);
    }

    /**
     * Loads the templates of one ad style and builds an ad of each on the worker, then delivers
     * them on the main thread.
     */
    private <T> void loadAds(final AdScene adScene, final String adStyle,
                             final Builder<T> builder, final Delivery<T> delivery) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<T> ads = new ArrayList<>();
                // Slot 0 holds the Integer result and slot 1 the message. load always fills both,
                // from the answer or through fail, before delivery reads them.
                final Object[] status = new Object[2];
                try {
                    for (AdTemplateSsp template : load(adScene, adStyle, status)) {
                        ads.add(builder.build(template));
                    }
                } catch (RuntimeException e) {
                    fail(status, e);
                    ads.clear();
                }
                // Posting to the main looper keeps listener calls on the UI thread; the worker no
                // longer touches ads or status after this, so the delivery reads settled values.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        delivery.deliver((Integer) status[0], (String) status[1], ads);
                    }
                });
            }
        });
    }

    /**
     * Fills status with {result, msg} and returns the templates of a successful answer, else none.
     */
    private static List<AdTemplateSsp> load(AdScene adScene, String adStyle, Object[] status) {
        List<AdTemplateSsp> templates = new ArrayList<>();
        try {
            SdkConfig config = KsAdSDK.getConfig();
            JSONObject body = adScene.toJson();
            body.put("appId", config.appId);
            body.put("appName", config.appName);
            body.put("adStyle", adStyle);
            // post throws on a non-200 status, which lands in the catch below as RESULT_ERROR.
            JSONObject answer = new JSONObject(post("/ad/load", body));
            // A missing result key reads as 0, which is neither RESULT_OK nor RESULT_ERROR, and
            // yields no templates.
            status[0] = answer.optInt("result");
            status[1] = answer.optString("errorMsg");
            JSONArray array = answer.optJSONArray("adTemplates");
            // Templates are parsed only for result 1; an error answer keeps its own result and
            // errorMsg for the listener.
            if ((Integer) status[0] == RESULT_OK && array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws on a non-object entry, and the catch then drops the
                    // templates parsed so far.
                    templates.add(AdTemplateSsp.parse(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            fail(status, e);
            // Clearing keeps the rule that a failed load returns no templates, even when some were
            // parsed before the error.
            templates.clear();
        }
        return templates;
    }

    /**
     * Logs the failure and records RESULT_ERROR with the exception message; String.valueOf turns a
     * null message into the text "null" rather than a null entry.
     */
    private static void fail(Object[] status, Exception e) {
        Logger.error("KsAdSDK", "load ad failed: " + e);
        status[0] = RESULT_ERROR;
        status[1] = String.valueOf(e.getMessage());
    }

    /**
     * POSTs a JSON body to the ad server and returns the answer's body.
     */
    public static String post(String path, JSONObject body) throws IOException {
        // The full url is the server base from KsAdSDK.getServerUrl followed by path, for example
        // "/ad/load" or "/ad/report".
        HttpURLConnection connection = (HttpURLConnection) new URL(KsAdSDK.getServerUrl() + path).openConnection();
        OutputStream out = null;
        InputStream in = null;
        try {
            // Connecting and reading each time out after 10 seconds, which bounds how long the
            // single worker or reporter thread can block.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            out = connection.getOutputStream();
            // The body is sent as UTF-8 to match the charset declared in Content-Type.
            out.write(body.toString().getBytes("UTF-8"));
            out.flush();
            // Any status other than 200 becomes an IOException carrying the code, so callers see
            // one failure path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // The whole body is read in 1 KB chunks into memory before decoding, so a UTF-8
            // character split across two chunks still decodes correctly.
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            return bytes.toString("UTF-8");
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            connection.disconnect();
        }
    }
}
