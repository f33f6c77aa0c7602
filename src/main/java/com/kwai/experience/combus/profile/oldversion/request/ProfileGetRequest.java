/*
 * Gson request body carrying only a user id under the key userId. toJson builds one and serializes
 * it in a single step.
 */
package com.kwai.experience.combus.profile.oldversion.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProfileGetRequest {

    @SerializedName("userId")
    private long mUserId;


    public ProfileGetRequest(long userId) {
        mUserId = userId;
    }

    public static String toJson(long userId) {
        return new Gson().toJson(new ProfileGetRequest(userId));
    }

}
