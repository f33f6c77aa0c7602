/*
 * Hands out Retrofit service proxies and caches one Retrofit per resolved base address, or per
 * address and cookie type, in a concurrent map shared by both kinds. Every base URL first passes
 * through ServerEnvironmentManager.getServerAddress, so the cache key is the returned address, not
 * the caller's string. Plain Retrofits use the shared MyOkHttpClient client, while cookie
 * Retrofits take the per-type client from MyCookieHttpClient. Both kinds add RxJava2 call adapters
 * and Gson conversion.
 */
package com.kwai.experience.combus.http.retrofit;

import com.kwai.experience.combus.debug.ServerEnvironmentManager;
import com.kwai.experience.combus.http.MyOkHttpClient;
import com.kwai.experience.combus.http.retrofit.httpclient.CookieEnum;
import com.kwai.experience.combus.http.retrofit.httpclient.MyCookieHttpClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyRetrofitWorker {

    public static final String OFFICIAL_BASE_URL = "https://id.service.example/";

    /**
     * 咏谱后台服务
     *
     * -- 暂时没什么用
     */
    @Deprecated
    public static final String OFFICIAL_EPISODE_URL = "http://10.60.255.16:9300" ;

    /**
     * Keys are either a bare address or address + "#" + cookie type, so both lookups share one
     * map.
     */
    private Map<String, Retrofit> mRetrofitMap = new ConcurrentHashMap<>();

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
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
    private Retrofit buildDefaultRetrofit(String baseurl){

         return new Retrofit.Builder()
                 .baseUrl(baseurl)
                 .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                 .addConverterFactory(GsonConverterFactory.create())
                 .client(MyOkHttpClient.getInstance().getOkHttpClient())
                 .build();
    }

    /**
     * 获取retrofit
     */
    private Retrofit getRetrofit(String baseUrl){
        // Lookup and insert are separate steps; a miss builds a new Retrofit and stores it under
        // the address.
        if(mRetrofitMap.containsKey(baseUrl)){
            return mRetrofitMap.get(baseUrl);
        }
        Retrofit retrofit = buildDefaultRetrofit(baseUrl);
        mRetrofitMap.put(baseUrl, retrofit);
        return retrofit;
    }

    /**
     * 返回默认retrofit
     */
    public  <T> T createApi(String baseUrl,Class<T> service){
        // The returned proxy issues its calls through the cached Retrofit for the resolved
        // address.
        return getRetrofit(ServerEnvironmentManager.getServerAddress(baseUrl)).create(service);

    }

    /**
     * 构建携带cookie的retrofit
     */
    private Retrofit buildCookieRetrofit(String baseurl, @CookieEnum int cookieType){

        return new Retrofit.Builder()
                .baseUrl(baseurl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(MyCookieHttpClient.getInstance().getOkHttpClient(cookieType))
                .build();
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
    private Retrofit getCookieRetrofit(String baseUrl,@CookieEnum int cookieType){
        String key = getRetrofitKeyWithCookieEnum(baseUrl, cookieType);
        if(mRetrofitMap.containsKey(key)){
            return mRetrofitMap.get(key);
        }
        Retrofit retrofit = buildCookieRetrofit(baseUrl,cookieType);
        mRetrofitMap.put(key, retrofit);
        return retrofit;

    }

    /**
     * 创建描述api
     */
    public <T> T createApi(String baseUrl,@CookieEnum int cookieType,Class<T> service){
        // Proxies made for the same address and cookie type share one cached Retrofit, and so one
        // OkHttpClient from MyCookieHttpClient.
        return getCookieRetrofit(ServerEnvironmentManager.getServerAddress(baseUrl),cookieType).create(service);

    }
}
