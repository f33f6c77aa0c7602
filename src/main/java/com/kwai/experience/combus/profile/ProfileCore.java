/*
 * Holds the basic profile fields (user id, name, avatar and gender) and converts them to and from
 * a BasicProfile proto, a login SnsProfile and an Android Parcel. The fields keep placeholder
 * values until a setter or one of the protected fillers runs. setSnsProfile maps the login's
 * gender text onto the GenderEnum codes, while setProtoBasic copies the numeric gender as is. The
 * Parcel form carries name, avatar and gender, written and read in that same order.
 */
package com.kwai.experience.combus.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.kuaishou.newproduct.game.virtual.life.nano.VirtualLifeProfile;
import com.kwai.chat.components.mydao.ContentValuesable;
import com.kwai.experience.combus.login.network.data.SnsProfile;
import com.kwai.experience.combus.profile.enums.GenderEnum;

public class ProfileCore implements Parcelable, Cloneable {

    /**
     * Lets Android rebuild instances from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ProfileCore> CREATOR = new Parcelable.Creator<ProfileCore>() {
        public final ProfileCore createFromParcel(Parcel in) {
            return new ProfileCore(in);
        }

        public final ProfileCore[] newArray(int size) {
            return new ProfileCore[size];
        }
    };

    /**
     * Placeholder until setUserId is called. The gender field starts at the same negative number,
     * which GenderEnum.isUnknown reports as unknown.
     */
    private long mUserId = -2147389650L;

    private String mName = ContentValuesable.INVALID_STRING;
    private String mAvatar = ContentValuesable.INVALID_STRING;
    private int mGender = -2147389650;

    public ProfileCore() {
        // empty
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misaligns every value after it. The user id is not read here, so it keeps its
     * placeholder.
     */
    protected ProfileCore(Parcel in) {
        mName = in.readString();
        mAvatar = in.readString();
        mGender = in.readInt();
    }

    protected void setProtoBasic(VirtualLifeProfile.BasicProfile basic) {
        setName(basic.name);
        setAvatar(basic.avatar);
        setGender(basic.gender);
    }

    /**
     * Gender arrives as text here and goes through setGenderString, unlike the proto path, which
     * copies the int.
     */
    protected void setSnsProfile(SnsProfile snsProfile) {
        setName(snsProfile.getName());
        setAvatar(snsProfile.getIcon());
        setGenderString(snsProfile.getGender());
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public @GenderEnum.GE
    int getGender() {
        return mGender;
    }

    public void setGender(@GenderEnum.GE int gender) {
        mGender = gender;
    }

    /**
     * Matching is exact and case-sensitive: "MALE" gives 1, "FEMALE" gives 2, and anything else,
     * such as "male", gives GENDER_UNKNOWN (0).
     */
    private void setGenderString(String gender) {
        switch (gender) {
            case "MALE": {
                mGender = GenderEnum.GENDER_MALE;
                break;
            }
            case "FEMALE": {
                mGender = GenderEnum.GENDER_FEMALE;
                break;
            }
            default: {
                mGender = GenderEnum.GENDER_UNKNOWN;
                break;
            }
        }
    }

    /**
     * Builds a new proto on each call from name, avatar and gender.
     */
    public VirtualLifeProfile.BasicProfile toProto() {
        VirtualLifeProfile.BasicProfile proto = new VirtualLifeProfile.BasicProfile();
        proto.name = mName;
        proto.avatar = mAvatar;
        proto.gender = mGender;
        return proto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mAvatar);
        dest.writeInt(mGender);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough because the fields are primitives and immutable Strings.
        return super.clone();
    }

}
