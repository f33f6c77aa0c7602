/*
 * Declares Retrofit form-POST endpoints for logging in by SMS code, requesting an SMS code, and
 * logging in with a third-party authorization code or access token. Each returns an RxJava
 * Observable that emits the parsed response. @Keep stops code shrinking from stripping or renaming
 * the interface, which Retrofit resolves reflectively.
 */
package com.kwai.experience.combus.login.network.api;

import android.support.annotation.Keep;

import com.kwai.experience.combus.login.network.response.BaseResultResponse;
import com.kwai.experience.combus.login.network.response.LoginByPhoneResponse;
import com.kwai.experience.combus.login.network.response.LoginBySnsResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@Keep
public interface LoginApi {

    @FormUrlEncoded
    @POST("/pass/episode/login/mobileCode")
    Observable<LoginByPhoneResponse> loginBySmsCode(@Field("sid") String sid,
                                           @Field("phone") String phone,
                                           @Field("countryCode") String countryCode,
                                           @Field("smsCode") String smsCode);


    @FormUrlEncoded
    @POST("/pass/episode/sms/code")
    Observable<BaseResultResponse> sendSmsCode(@Field("type") int type,
                                      @Field("phone") String phone,
                                      @Field("countryCode") String countryCode);

    /**
     * Both SNS login calls return LoginBySnsResponse; they differ only in whether the credential
     * sent is an authorization code or an access token.
     */
    @FormUrlEncoded
    @POST("/pass/episode/sns/login/code")
    Observable<LoginBySnsResponse> loginByAuthCode(@Field("appId") String appId,
                                          @Field("sid") String sid,
                                          @Field("code") String code);

    @FormUrlEncoded
    @POST("/pass/episode/sns/login/accessToken")
    Observable<LoginBySnsResponse> loginByAccessToken(@Field("appId") String appId,
                                             @Field("sid") String sid,
                                             @Field("accessToken") String accessToken);
}
