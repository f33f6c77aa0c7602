/*
 * Declares two Retrofit POST endpoints that take a raw request body. One updates a profile and
 * returns a Call; the other fetches a profile and returns an RxJava Observable of the wrapped
 * ProfileData.
 */
package com.kwai.experience.combus.profile.oldversion.api;

import com.kwai.experience.combus.profile.oldversion.data.ProfileData;
import com.kwai.experience.combus.profile.oldversion.response.BaseCodeResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProfileApi {

    @POST("/profile/update")
    Call<BaseCodeResponse<String>> updateProfile(@Body RequestBody body);

    @POST("/profile/get")
    Observable<BaseCodeResponse<ProfileData>> getProfile(@Body RequestBody body);

}
