/*
 * Command strings that ProfileBiz sets on outgoing packets to pick the profile operation.
 */
package com.kwai.experience.combus.login.biz;

public interface ProfileCmd {

    String PROFILE_GET = "Profile.Get";

    String PROFILE_UPDATE = "Profile.Update";
}
