/*
 * Holds one shared OkHttpClient whose cookie jar adds common cookies to every request, plus
 * cookies registered for one URL through getOkHttpClient(url, cookies). Registrations sit in a map
 * keyed by the URL up to its query string, and the per-call listener deletes the entry when a call
 * to that URL ends or fails. The map is locked on itself because registration, lookup and removal
 * can run on caller and OkHttp threads.
 */
package com.kwai.experience.combus.http;

import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebSettings;

import com.kwai.chat.components.appbiz.release.ReleaseChannelManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.experience.combus.base.DeviceIdManager;
import com.kwai.experience.combus.debug.MyStetho;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.kwai.kanas.network.HttpEventLogListener;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class MyOkHttpClient {
    private static MyOkHttpClient sInstance = new MyOkHttpClient();

    public static final MyOkHttpClient getInstance() {
        return sInstance;
    }

    private final OkHttpClient mOkHttpClient;
    private final MyCookieJar mMyCookieJar = new MyCookieJar();
    // 存储每条请求的cookie信息
    private Map<String, List<Pair<String, String>>> mUrlCookiesMap = new HashMap<String, List<Pair<String, String>>>();

    private MyOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(mMyCookieJar)
                // Each call gets its own listener, which also logs the call to Kanas.
                .eventListenerFactory(call -> new HttpEventLogListener(HttpEventLogListener::sampleAndReport) {
                    // Removing the entry here means later calls to the same URL carry only the
                    // common cookies unless cookies are registered again.
                    @Override
                    public void callEnd(Call call) {
                        super.callEnd(call);
                        if (call != null && call.request() != null && call.request().url() != null) {
                            removeCookie(call.request().url());
                        }
                    }

                    // Failed calls clear the entry too, so an I/O error does not leave it behind.
                    @Override
                    public void callFailed(Call call, IOException ioe) {
                        super.callFailed(call, ioe);
                        if (call != null && call.request() != null && call.request().url() != null) {
                            removeCookie(call.request().url());
                        }
                    }
                });
        // As a network interceptor it sees the request after the jar's cookies have been applied.
        if (MyStetho.getOkHttpInterceptor() != null) {
            builder.addNetworkInterceptor(MyStetho.getOkHttpInterceptor());
        }
        mOkHttpClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Returns the same shared client; url must equal the request URL as OkHttp renders it up to
     * '?', or loadForRequest will not find it. Registering the same url again replaces the earlier
     * list.
     */
    public OkHttpClient getOkHttpClient(String url, List<Pair<String, String>> cookies) {
        if (url != null && cookies != null) {
            synchronized (mUrlCookiesMap) {
                mUrlCookiesMap.put(url, cookies);
            }
        }
        return mOkHttpClient;
    }

    private void removeCookie(HttpUrl url) {
        if (url != null) {
            // Drops everything from the first '?', the same key rule loadForRequest uses, so calls
            // with different query parameters share one entry.
            String urlKey = url.toString().split("\\?")[0];
            if (!TextUtils.isEmpty(urlKey)) {
                synchronized (mUrlCookiesMap) {
                    mUrlCookiesMap.remove(urlKey);
                }
            }

        }
    }

    /**
     * Set-Cookie values from responses are ignored, so every cookie sent comes from
     * loadForRequest.
     */
    class MyCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        }

        // 给请求的url附加cookie
        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {

            // A fresh list per request: four common cookies scoped to the request host, then any
            // URL-specific pairs appended after them.
            List<Cookie> cookies = new ArrayList<>();

            // 公共cookie
            cookies.add(getCookie(url.host(), "did", DeviceIdManager.getSoftDeviceId()));
            cookies.add(getCookie(url.host(), "_locale", Locale.getDefault().toString()));
            cookies.add(getCookie(url.host(), "_appVer", AndroidUtils.getCurrentVersionName(GlobalData.app())));
            cookies.add(getCookie(url.host(), "_channel", ReleaseChannelManager.getReleaseChannel()));


            String urlKey = url.toString().split("\\?")[0];
            // 附带该url特定的cookie
            List<Pair<String, String>> cookiesForRequest = null;
            // Only the lookup holds the lock; the returned list is iterated outside it.
            synchronized (mUrlCookiesMap) {
                if (mUrlCookiesMap != null && !mUrlCookiesMap.isEmpty()) {
                    if (mUrlCookiesMap.get(urlKey) != null) {
                        cookiesForRequest = mUrlCookiesMap.get(urlKey);
                    }
                }
            }
            if (cookiesForRequest != null && !cookiesForRequest.isEmpty()) {
                for (Pair<String, String> cookie : cookiesForRequest) {
                    cookies.add(getCookie(url.host(), cookie.first, cookie.second));
                }
            }

            return cookies;
        }
    }


    /**
     * 获取userAgent，非可打印ASCII字符转义为\\uXXXX
     */
    public String getUserAgent() {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(GlobalData.app());
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Cookie getCookie(String domain, String name, String value) {
        return new Cookie.Builder()
                .domain(domain)
                .name(name)
                .value(value)
                .build();
    }
}
