/*
 * Defines the integer gender codes 0, 1 and 2 with a check for each, plus a source-only annotation
 * marking ints meant to hold one of them.
 */
package com.kwai.experience.combus.profile.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class GenderEnum {

    @Retention(RetentionPolicy.SOURCE)
    public @interface GE {
    }

    public static final byte GENDER_UNKNOWN = 0x0;
    public static final byte GENDER_MALE = 0x1;
    public static final byte GENDER_FEMALE = 0x2;

    public static final boolean isFemale(int genderVal) {
        return GENDER_FEMALE == genderVal;
    }

    public static final boolean isMale(int genderVal) {
        return GENDER_MALE == genderVal;
    }

    /**
     * Anything outside 1..2 counts as unknown, so 0, 3 and negative placeholders return true,
     * while 1 and 2 return false.
     */
    public static final boolean isUnknown(int genderVal) {
        return genderVal <= GENDER_UNKNOWN || genderVal > GENDER_FEMALE;
    }

}
