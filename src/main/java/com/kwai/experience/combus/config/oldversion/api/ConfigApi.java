/*
 * Retrofit interface with one call: it POSTs a prebuilt body to /config/get and gets back a
 * BaseCodeResponse wrapping an untyped Map.
 */
package com.kwai.experience.combus.config.oldversion.api;

import com.kwai.experience.combus.profile.oldversion.response.BaseCodeResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConfigApi {

    @POST("/config/get")
    Observable<BaseCodeResponse<Map>> getConfig(@Body RequestBody requestBody);


}
