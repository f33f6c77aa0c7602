/*
 * Declares the pass-token refresh POST twice against the same path: once as an Observable for
 * asynchronous use and once as a Call that can be executed synchronously.
 */
package com.kwai.experience.combus.login.network.api;

import com.kwai.experience.combus.login.network.response.UpdateTokenResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenApi {

    @FormUrlEncoded
    @POST("/pass/episode/login/passToken")
    Observable<UpdateTokenResponse> updateServiceToken(@Field("sid") String sid);


    @FormUrlEncoded
    @POST("/pass/episode/login/passToken")
    Call<UpdateTokenResponse> updateServiceTokenSync(@Field("sid") String sid);
}
