/*
 * Gson model for the basic profile fields. SerializedName fixes the JSON keys as name, gender and
 * avatar, whatever the Java field names are.
 */
package com.kwai.experience.combus.profile.oldversion.data;

import com.google.gson.annotations.SerializedName;

public class BasicProfileData {

    @SerializedName("name")
    private String mName;

    @SerializedName("gender")
    private int mGender;

    @SerializedName("avatar")
    private String mAvatar;

    public BasicProfileData(String name, int gender, String avatar) {
        mName = name;
        mGender = gender;
        mAvatar = avatar;
    }
}
