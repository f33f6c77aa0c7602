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

import okhttp3.e;
import okhttp3.l;
import okhttp3.m;
import okhttp3.p;
import okhttp3.t;
import okhttp3.x;

/**
 * Keeps one cookie jar and one client per cookie type, built on first use and then reused. Callers
 * may also register extra cookies for a URL. Requests to that URL, with the query ignored, carry
 * them until a call to that URL ends or fails.
 */
public class MyCookieHttpClient {
    private static MyCookieHttpClient sInstance = new MyCookieHttpClient();
    /**
     * Synchronize on this map to use it. Keys must be URLs without a query: lookup and removal cut
     * at the first '?', so a key that contains one never matches.
     */
    private Map<String, List<Pair<String, String>>> mUrlCookiesMap = new HashMap<>();


    public static final MyCookieHttpClient getInstance() {
        return sInstance;
    }

    private final SparseArray<CommonCookieJar> mCookieJars;
    private final SparseArray<x> mOkHttpClients;

    private MyCookieHttpClient() {
        mCookieJars = new SparseArray<>();
        mOkHttpClients = new SparseArray<>();
    }

    private CommonCookieJar getCookieJar(@CookieEnum int cookieType){
        CommonCookieJar cookieJar = mCookieJars.get(cookieType);

        // A cookieType that matches no case leaves cookieJar null, and that null is cached and
        // returned.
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

    private x buildOkHttpClient(@CookieEnum int cookieType){
        x.a_2 builder = new x.a_2();
        // The listener drops the registered cookies once a call ends or fails, so they are sent
        // for one call only.
        builder.a(getCookieJar(cookieType)).a(new p() {
            @Override
            public void callEnd(e call) {
                super.callEnd(call);
                if(call == null || call.request() == null || call.request().a() == null){
                    return;
                }

                removeCookie(call.request().a());
            }

            @Override
            public void callFailed(e call, IOException ioe) {
                super.callFailed(call, ioe);

                if(call == null || call.request() == null || call.request().a() == null){
                    return;
                }

                removeCookie(call.request().a());
            }
        });
        // The interceptor is added only when MyStetho supplies one.
        if (MyStetho.getOkHttpInterceptor() != null) {
            builder.b(MyStetho.getOkHttpInterceptor());
        }

          x mOkHttpClient = builder.b();

        // Cached so later calls with this type reuse the same client and jar.
        mOkHttpClients.put(cookieType, mOkHttpClient);
        return mOkHttpClient;
    }


    public x getOkHttpClient(@CookieEnum int type){
        x okHttpClient = mOkHttpClients.get(type);
        if(okHttpClient == null){
            okHttpClient = buildOkHttpClient(type);
        }
        return okHttpClient;
    }

    /**
     * 获取okhttpclient
     * @param cookies cookie键值对，添加方式请使用:android.util.Pair.create("keyName","keyValue")。
     */
    public x getOkHttpClient(String url, @CookieEnum int type, List<Pair<String, String>> cookies) {
        // A null url or null cookies registers nothing. Registering the same url again replaces
        // the earlier list.
        if (url != null && cookies != null) {
            synchronized (mUrlCookiesMap) {
                mUrlCookiesMap.put(url, cookies);
            }
        }
        return getOkHttpClient(type);
    }

    /**
     *  相同的URL，存入到urlCookies，但是只能用一次。
     */
    private void removeCookie(t url) {
        if(url != null){
            String urlKey = url.toString().split("\\?")[0];
            if (!TextUtils.isEmpty(urlKey)) {
                synchronized (mUrlCookiesMap) {
                    mUrlCookiesMap.remove(urlKey);
                }
            }
        }
    }

    private abstract class CommonCookieJar implements m {

        @Override
        public List<l> loadForRequest(t url) {
            // Base cookies are rebuilt on every request, so account, locale or version changes
            // apply without building a new client.
            List<l> cookies = generateCookieList(url);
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
            // Registered cookies are appended after the base ones. Lookup leaves them in the map;
            // only removeCookie drops them.
            if(urlCookies != null && !urlCookies.isEmpty()){
                for(Pair<String, String> pair :urlCookies){
                    cookies.add(MyCookieHttpClient.getCookie(url.f(),pair.first,pair.second));
                }
            }
            return cookies;
        }

        @Override
        public void saveFromResponse(t url, List<l> cookies) {

        }

        protected List<l> generateCookieList(t url){
            List<l> cookies = new ArrayList<>();
            cookies.add(MyCookieHttpClient.getCookie(url.f(), "did", DeviceIdManager.getSoftDeviceId()));
            cookies.add(MyCookieHttpClient.getCookie(url.f(), "_locale", Locale.getDefault().toString()));
            cookies.add(MyCookieHttpClient.getCookie(url.f(), "_appVer", AndroidUtils.getCurrentVersionName(GlobalData.app())));
            cookies.add(MyCookieHttpClient.getCookie(url.f(), "_channel", ReleaseChannelManager.getReleaseChannel()));
            return cookies;
        }

    }

    /**
     * Sends the same cookies as MyFileCookieJar but keeps its own jar under COOKIE_LOGIN.
     */
    private class MyLoginCookieJar extends CommonCookieJar {

            @Override
            protected List<l> generateCookieList(t url) {
                List<l> cookies = super.generateCookieList(url);
                cookies.add(MyCookieHttpClient.getCookie(url.f(), "episode.api_st", MyAccountManager.getInstance().getServiceToken()));
                cookies.add(MyCookieHttpClient.getCookie(url.f(), "userId", String.valueOf(MyAccountManager.getInstance().getUserId())));

                return cookies;
            }
    }

    private class MyFileCookieJar extends CommonCookieJar {

        @Override
        protected List<l> generateCookieList(t url) {
            List<l> cookies = super.generateCookieList(url);
            cookies.add(MyCookieHttpClient.getCookie(url.f(), "episode.api_st", MyAccountManager.getInstance().getServiceToken()));
            cookies.add(MyCookieHttpClient.getCookie(url.f(), "userId", String.valueOf(MyAccountManager.getInstance().getUserId())));
            return cookies;
        }
    }

    private static l getCookie(String url,String name,String value){
        return new l.a_2()
                .c(url)
                .a(name)
                .b(value)
                .a();
    }

    /**
     * Sends passToken where the other jars send the service token.
     */
    private class MyOverdueCookieJar extends CommonCookieJar {

        @Override
        protected List<l> generateCookieList(t url) {
            List<l> cookies = super.generateCookieList(url);
            cookies.add(MyCookieHttpClient.getCookie(url.f(), "passToken", MyAccountManager.getInstance().getPassToken()));
            cookies.add(MyCookieHttpClient.getCookie(url.f(), "userId", String.valueOf(MyAccountManager.getInstance().getUserId())));
            return cookies;
        }
    }
}
