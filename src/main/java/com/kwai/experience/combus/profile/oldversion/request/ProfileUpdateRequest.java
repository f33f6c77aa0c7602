/*
 * Gson request body for a profile update. It holds the user id, the names of the fields being
 * updated, and the new values nested as profile.basicProfile.
 */
package com.kwai.experience.combus.profile.oldversion.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.kwai.experience.combus.profile.oldversion.data.BasicProfileData;
import com.kwai.experience.combus.profile.oldversion.data.ProfileData;

public class ProfileUpdateRequest {

    public static final String NAME = "NAME";
    public static final String GENDER = "GENDER";
    public static final String AVATAR = "AVATAR";

    @SerializedName("userId")
    private long mUserId;

    @SerializedName("updateFields")
    private String[] mUpdateFields;

    @SerializedName("profile")
    private ProfileData mProfile;

    public ProfileUpdateRequest(long userId, String[] updateFields, ProfileData profileData) {
        mUserId = userId;
        mUpdateFields = updateFields;
        mProfile = profileData;
    }

    /**
     * Always lists all three fields as updated, so every call sends name, gender and avatar. For
     * userId 7, name "a", gender 1 and avatar "u", the output is
     * {"userId":7,"updateFields":["NAME","GENDER","AVATAR"],"profile":{"basicProfile":{"name":"a","gender":1,"avatar":"u"}}}.
     * Gson leaves out null fields by default.
     */
    public static String toJson(long userId, String name, int gender, String avatar) {
        BasicProfileData basicProfileData = new BasicProfileData(name, gender, avatar);
        ProfileData profileData = new ProfileData(basicProfileData);
        ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest(userId, new String[]{NAME, GENDER, AVATAR}, profileData);
        return new Gson().toJson(profileUpdateRequest);
    }
}
