/*
 * Gson wrapper that nests a BasicProfileData under the JSON key basicProfile.
 */
package com.kwai.experience.combus.profile.oldversion.data;

import com.google.gson.annotations.SerializedName;

public class ProfileData {

    @SerializedName("basicProfile")
    private BasicProfileData mBasicProfile;

    public ProfileData(BasicProfileData basicProfileData) {
        mBasicProfile = basicProfileData;
    }

}
