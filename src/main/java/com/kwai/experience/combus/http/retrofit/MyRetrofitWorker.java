package com.kwai.experience.combus.http.retrofit;

import com.kwai.experience.combus.http.MyOkHttpClient;
import com.kwai.experience.combus.http.retrofit.httpclient.CookieEnum;
import com.kwai.experience.combus.http.retrofit.httpclient.MyCookieHttpClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.a.a.a_2;
import retrofit2.adapter.rxjava2.g;
import retrofit2.r;

/**
 * Process-wide cache of built instances. Plain ones are keyed by base URL and cookie ones by
 * "baseUrl#cookieType", so both kinds share one map.
 */
public class MyRetrofitWorker {

    public static final String OFFICIAL_BASE_URL = "https://id.service.example/";

    /**
     * 咏谱后台服务
     *
     * -- 暂时没什么用
     */
    @Deprecated
    public static final String OFFICIAL_EPISODE_URL = "http://10.60.255.16:9300" ;

    private Map<String, r> mRetrofitMap = new ConcurrentHashMap<>();

    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MyRetrofitWorker sInstance = null;

    private MyRetrofitWorker() {
    }

    public static MyRetrofitWorker getInstance(){
        if(sInstance == null){
            synchronized (MyRetrofitWorker.class) {
                if(sInstance == null){
                    sInstance = new MyRetrofitWorker();
                }
            }
        }

        return sInstance;
    }

    /**
     * 构建普通的retrofit
     */
    private r buildDefaultRetrofit(String baseurl){

         return new r.a_2()
                 .a(baseurl)
                 .a(g.a())
                 .a(a_2.a())
                 .a(MyOkHttpClient.getInstance().getOkHttpClient())
                 .a();
    }

    /**
     * 获取retrofit
     */
    private r getRetrofit(String baseUrl){
        // Check and put are separate steps, so two threads may both build an instance. The later
        // put replaces the earlier one, and each caller still gets a usable instance.
        if(mRetrofitMap.containsKey(baseUrl)){
            return mRetrofitMap.get(baseUrl);
        }
        r retrofit = buildDefaultRetrofit(baseUrl);
        mRetrofitMap.put(baseUrl, retrofit);
        return retrofit;
    }

    /**
     * 返回默认retrofit
     */
    public  <T> T createApi(String baseUrl,Class<T> service){
        r retrofit = getRetrofit(baseUrl);
        return retrofit.a(service);

    }

    /**
     * 构建携带cookie的retrofit
     */
    private r buildCookieRetrofit(String baseurl, @CookieEnum int cookieType){

        return new r.a_2()
                .a(baseurl)
                .a(g.a())
                .a(a_2.a())
                .a(MyCookieHttpClient.getInstance().getOkHttpClient(cookieType))
                .a();
    }

    /**
     * 通过映射的key拿到缓存
     */
    private String getRetrofitKeyWithCookieEnum(String baseurl,@CookieEnum int cookieType){
        return baseurl + "#" + cookieType;
    }

    /**
     * 根据key值查找缓存的Retrofit,如果没有就创建一个
     */
    private r getCookieRetrofit(String baseUrl,@CookieEnum int cookieType){
        String key = getRetrofitKeyWithCookieEnum(baseUrl, cookieType);
        if(mRetrofitMap.containsKey(key)){
            return mRetrofitMap.get(key);
        }
        r retrofit = buildCookieRetrofit(baseUrl,cookieType);
        mRetrofitMap.put(key, retrofit);
        return retrofit;

    }

    /**
     * 创建描述api
     */
    public <T> T createApi(String baseUrl,@CookieEnum int cookieType,Class<T> service){
        // Cached per base URL and cookie type, separately from the plain instances made by the
        // other createApi.
        r retrofit = getCookieRetrofit(baseUrl,cookieType);
        return retrofit.a(service);

    }
}
