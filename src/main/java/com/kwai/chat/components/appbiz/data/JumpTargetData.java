/*
 * Parcelable description of a navigation target, given either as class names or as actions, with a
 * first and a second level. The type is one of two int constants, and the two target strings are
 * kept exactly as given. writeToParcel and the private Parcel constructor let an instance be put
 * into a Parcel and rebuilt by CREATOR.
 */
package com.kwai.chat.components.appbiz.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JumpTargetData implements Parcelable {

    /**
     * Android's Parcelable contract needs this public static CREATOR. createFromParcel rebuilds an
     * instance through the private constructor, and newArray returns an array of nulls.
     */
    public static final Creator<JumpTargetData> CREATOR = new Creator<JumpTargetData>() {
        @Override
        public final JumpTargetData createFromParcel(Parcel source) {
            return new JumpTargetData(source);
        }

        @Override
        public final JumpTargetData[] newArray(int size) {
            return new JumpTargetData[size];
        }
    };

    public static final int TARGET_TYPE_CLASSNAME = 0;
    public static final int TARGET_TYPE_ACTION = 1;

    /**
     * 跳转的目标类型
     */
    private int targetType = TARGET_TYPE_CLASSNAME;

    /**
     * 第一层次的跳转目标 classname 或 action
     */
    private String firstLevelTarget;

    /**
     * 二层次的跳转目标 classname 或 action
     */
    private String secondLevelTarget;

    public JumpTargetData(int targetType, String firstLevelTarget, String secondLevelTarget) {
        this.targetType = targetType;
        this.firstLevelTarget = firstLevelTarget;
        this.secondLevelTarget = secondLevelTarget;
    }

    private JumpTargetData(Parcel in) {
        readFromParcel(in);
    }

    public int getTargetType() {
        return targetType;
    }

    public String getFirstLevelTarget() {
        return firstLevelTarget;
    }

    public String getSecondLevelTarget() {
        return secondLevelTarget;
    }

    /**
     * 判断目标是否是 classname
     *
     * @return true---是 classname; false---不是 classname
     */
    public boolean isTargetClassName() {
        // Any targetType other than 0 or 1 makes both this and isTargetAction return false.
        return targetType == TARGET_TYPE_CLASSNAME;
    }

    /**
     * 判断目标是否是 action
     *
     * @return true---是 action; false---不是 action
     */
    public boolean isTargetAction() {
        return targetType == TARGET_TYPE_ACTION;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as int, string, string; readFromParcel must read them back in exactly
        // this order or the values shift.
        dest.writeInt(targetType);
        dest.writeString(firstLevelTarget);
        dest.writeString(secondLevelTarget);
    }

    private void readFromParcel(Parcel in) {
        targetType = in.readInt();
        firstLevelTarget = in.readString();
        secondLevelTarget = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
