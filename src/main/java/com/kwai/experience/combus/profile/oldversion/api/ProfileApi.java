package com.kwai.experience.combus.profile.oldversion.api;

import com.kwai.experience.combus.profile.oldversion.data.ProfileData;
import com.kwai.experience.combus.profile.oldversion.response.BaseCodeResponse;

import io.reactivex.m;

import okhttp3.aa;

import retrofit2.b_2;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Both endpoints take an already serialized JSON body. Paths resolve against the base URL given
 * when the API is created.
 */
public interface ProfileApi {

    @POST("/profile/update")
    b_2<BaseCodeResponse<String>> updateProfile(@Body aa body);

    @POST("/profile/get")
    m<BaseCodeResponse<ProfileData>> getProfile(@Body aa body);

}
