/*
 * Builds one OkHttpClient per cookie type, each with a cookie jar that sends a fixed cookie set
 * and never stores server cookies. Every jar sends a "did" cookie from DeviceIdManager plus
 * locale, app version and channel. The login and file jars add the service token and user id, and
 * the overdue jar adds the pass token and user id. Callers may also register extra cookies for a
 * URL; these sit in a map shared by all clients and go out with requests to that URL until a call
 * to it ends or fails. Clients and jars are cached in SparseArrays touched only under this
 * object's lock.
 */
package com.kwai.experience.combus.http.retrofit.httpclient;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.kwai.chat.components.appbiz.release.ReleaseChannelManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.base.DeviceIdManager;
import com.kwai.experience.combus.debug.MyStetho;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class MyCookieHttpClient {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static MyCookieHttpClient sInstance = new MyCookieHttpClient();
    /**
     * Maps a URL without its query string to extra name/value cookies; guarded by synchronizing on
     * the map itself, and entries are single-use.
     */
    private Map<String, List<Pair<String, String>>> mUrlCookiesMap = new HashMap<>();


    public static final MyCookieHttpClient getInstance() {
        return sInstance;
    }

    private final SparseArray<CommonCookieJar> mCookieJars;
    private final SparseArray<OkHttpClient> mOkHttpClients;

    private MyCookieHttpClient() {
        mCookieJars = new SparseArray<>();
        mOkHttpClients = new SparseArray<>();
    }

    /**
     * Runs only from buildOkHttpClient, so it is covered by the lock of getOkHttpClient(int).
     */
    private CommonCookieJar getCookieJar(@CookieEnum int cookieType){
        CommonCookieJar cookieJar = mCookieJars.get(cookieType);

        if(cookieJar == null){
            switch (cookieType){
                case CookieEnum.COOKIE_LOGIN:
                    cookieJar = new MyLoginCookieJar();
                    break;
                case CookieEnum.COOKIE_FILE:
                    cookieJar = new MyFileCookieJar();
                    break;
                case CookieEnum.COOKIE_OVERDUE:
                    cookieJar = new MyOverdueCookieJar();
                    break;
            }

            mCookieJars.put(cookieType, cookieJar);
        }
        return cookieJar;
    }

    private OkHttpClient buildOkHttpClient(@CookieEnum int cookieType){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The listener clears registered cookies for the request URL whether the call ends or
        // fails, so one registration serves one call.
        builder.cookieJar(getCookieJar(cookieType)).eventListener(new EventListener() {
            @Override
            public void callEnd(Call call) {
                super.callEnd(call);
                if(call == null || call.request() == null || call.request().url() == null){
                    return;
                }

                removeCookie(call.request().url());
            }

            @Override
            public void callFailed(Call call, IOException ioe) {
                super.callFailed(call, ioe);

                if(call == null || call.request() == null || call.request().url() == null){
                    return;
                }

                removeCookie(call.request().url());
            }
        });
        // The Stetho interceptor, when available, is added as a network interceptor so it sees the
        // request with cookies attached.
        if (MyStetho.getOkHttpInterceptor() != null) {
            builder.addNetworkInterceptor(MyStetho.getOkHttpInterceptor());
        }

          OkHttpClient okHttpClient = builder.build();

        mOkHttpClients.put(cookieType, okHttpClient);
        return okHttpClient;
    }


    /**
     * Synchronized so concurrent callers of one type get the same client instead of each building
     * one.
     */
    public synchronized OkHttpClient getOkHttpClient(@CookieEnum int type){
        OkHttpClient okHttpClient = mOkHttpClients.get(type);
        if(okHttpClient == null){
            okHttpClient = buildOkHttpClient(type);
        }
        return okHttpClient;
    }

    /**
     * 获取okhttpclient
     * @param cookies cookie键值对，添加方式请使用:android.util.Pair.create("keyName","keyValue")。
     */
    public OkHttpClient getOkHttpClient(String url, @CookieEnum int type, List<Pair<String, String>> cookies) {
        if (url != null && cookies != null) {
            synchronized (mUrlCookiesMap) {
                mUrlCookiesMap.put(url, cookies);
            }
        }
        // A null url or cookie list just skips registration and returns the shared client for
        // type.
        return getOkHttpClient(type);
    }

    /**
     *  相同的URL，存入到urlCookies，但是只能用一次。
     */
    private void removeCookie(HttpUrl url) {
        if(url != null){
            String urlKey = url.toString().split("\\?")[0];
            if (!TextUtils.isEmpty(urlKey)) {
                synchronized (mUrlCookiesMap) {
                    mUrlCookiesMap.remove(urlKey);
                }
            }
        }
    }

    private abstract class CommonCookieJar implements CookieJar {

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Base cookies come first; registered extras for this URL are appended after them.
            List<Cookie> cookies = generateCookieList(url);
            List<Pair<String, String>> urlCookies = null;
            String urlKey = url.toString().split("\\?")[0];
            synchronized (mUrlCookiesMap) {
                if (mUrlCookiesMap == null || mUrlCookiesMap.isEmpty()) {
                    urlCookies = null;
                } else {
                    if (mUrlCookiesMap.get(urlKey) == null) {
                        urlCookies = null;
                    } else {
                        urlCookies = mUrlCookiesMap.get(urlKey);
                    }
                }
            }
            if(urlCookies != null && !urlCookies.isEmpty()){
                for(Pair<String, String> pair :urlCookies){
                    // Extra cookies take the request host as their domain, like the base ones.
                    cookies.add(MyCookieHttpClient.getCookie(url.host(),pair.first,pair.second));
                }
            }
            return cookies;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        }

        /**
         * Subclasses call this first and append their own cookies, so the returned list must stay
         * mutable.
         */
        protected List<Cookie> generateCookieList(HttpUrl url){
            List<Cookie> cookies = new ArrayList<>();
            cookies.add(MyCookieHttpClient.getCookie(url.host(), "did", DeviceIdManager.getSoftDeviceId()));
            cookies.add(MyCookieHttpClient.getCookie(url.host(), "_locale", Locale.getDefault().toString()));
            cookies.add(MyCookieHttpClient.getCookie(url.host(), "_appVer", AndroidUtils.getCurrentVersionName(GlobalData.app())));
            cookies.add(MyCookieHttpClient.getCookie(url.host(), "_channel", ReleaseChannelManager.getReleaseChannel()));
            return cookies;
        }

    }

    /**
     * Adds the service token and user id to the base set.
     */
    private class MyLoginCookieJar extends CommonCookieJar {

            @Override
            protected List<Cookie> generateCookieList(HttpUrl url) {
                List<Cookie> cookies = super.generateCookieList(url);
                cookies.add(MyCookieHttpClient.getCookie(url.host(), "episode.api_st", MyAccountManager.getInstance().getServiceToken()));
                cookies.add(MyCookieHttpClient.getCookie(url.host(), "userId", String.valueOf(MyAccountManager.getInstance().getUserId())));

                return cookies;
            }
    }

    private class MyFileCookieJar extends CommonCookieJar {

        @Override
        protected List<Cookie> generateCookieList(HttpUrl url) {
            List<Cookie> cookies = super.generateCookieList(url);
            cookies.add(MyCookieHttpClient.getCookie(url.host(), "episode.api_st", MyAccountManager.getInstance().getServiceToken()));
            cookies.add(MyCookieHttpClient.getCookie(url.host(), "userId", String.valueOf(MyAccountManager.getInstance().getUserId())));
            return cookies;
        }
    }

    /**
     * Builds a session cookie for domain with path "/"; OkHttp's builder throws if name or value
     * is null.
     */
    private static Cookie getCookie(String domain,String name,String value){
        return new Cookie.Builder()
                .domain(domain)
                .name(name)
                .value(value)
                .build();
    }

    /**
     * Swaps the service token for the pass token, keeping the user id.
     */
    private class MyOverdueCookieJar extends CommonCookieJar {

        @Override
        protected List<Cookie> generateCookieList(HttpUrl url) {
            List<Cookie> cookies = super.generateCookieList(url);
            cookies.add(MyCookieHttpClient.getCookie(url.host(), "passToken", MyAccountManager.getInstance().getPassToken()));
            cookies.add(MyCookieHttpClient.getCookie(url.host(), "userId", String.valueOf(MyAccountManager.getInstance().getUserId())));
            return cookies;
        }
    }
}
