/*
 * Wraps a ProfileCore and exposes its user id, name, avatar and gender through delegating getters
 * and setters, so all profile state lives in that one core object. Data comes in from a login
 * SnsProfile at construction, or from a ProfileGetResponse passed to parsePb, which copies the
 * response's basic profile into the core. toProto goes the other way, wrapping the core's basic
 * proto in a new UserProfile. clone also copies the core, so a cloned Profile can be edited
 * without changing the original.
 */
package com.kwai.experience.combus.profile;

import com.kuaishou.newproduct.game.virtual.life.nano.VirtualLifeProfile;
import com.kwai.experience.combus.login.network.data.SnsProfile;
import com.kwai.experience.combus.pb.IPBParse;
import com.kwai.experience.combus.profile.enums.GenderEnum;

import java.util.ArrayList;

public class Profile implements IPBParse<Profile>, Cloneable {

    /**
     * Created eagerly so every constructor path, including the SnsProfile one, has a core to write
     * into.
     */
    private ProfileCore mProfileCore = new ProfileCore();

    public Profile() {
    }

    public Profile(SnsProfile snsProfile) {
        this();
        mProfileCore.setSnsProfile(snsProfile);
    }

    @Override
    public Profile parsePb(Object... objects) {
        if (objects == null || objects.length <= 0) {
            return null;
        }

        if (objects[0] instanceof VirtualLifeProfile.ProfileGetResponse) {
            setProtoProfile(((VirtualLifeProfile.ProfileGetResponse) objects[0]).userProfile);
            return this;
        } else {
            return null;
        }
    }

    @Override
    public ArrayList<Profile> parsePbArray(Object... objects) {
        return null;
    }

    /**
     * Only the basic part of the user profile is read, and proto is dereferenced directly, so it
     * must be non-null.
     */
    protected void setProtoProfile(VirtualLifeProfile.UserProfile proto) {
        mProfileCore.setProtoBasic(proto.basicProfile);
    }

    public long getUserId() {
        return mProfileCore.getUserId();
    }

    public void setUserId(long userId) {
        mProfileCore.setUserId(userId);
    }

    public String getName() {
        return mProfileCore.getName();
    }

    public void setName(String name) {
        mProfileCore.setName(name);
    }

    public String getAvatar() {
        return mProfileCore.getAvatar();
    }

    public void setAvatar(String avatar) {
        mProfileCore.setAvatar(avatar);
    }

    public @GenderEnum.GE
    int getGender() {
        return mProfileCore.getGender();
    }

    public void setGender(@GenderEnum.GE int gender) {
        mProfileCore.setGender(gender);
    }

    /**
     * Builds a new proto on each call, carrying only what ProfileCore.toProto sets.
     */
    public VirtualLifeProfile.UserProfile toProto() {
        VirtualLifeProfile.UserProfile proto = new VirtualLifeProfile.UserProfile();
        proto.basicProfile = mProfileCore.toProto();
        return proto;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the field reference, so the core is swapped for its own clone to stop
        // the two profiles sharing state.
        Profile clonedProfile = (Profile) super.clone();
        clonedProfile.mProfileCore = (ProfileCore) mProfileCore.clone();
        return clonedProfile;
    }
}
