/*
 * Integer codes for ad types, with predicates that test a code against each one; the native code
 * is private, so other classes can test for it only through isTypeNative.
 */
package com.kwai.chat.components.myads.base;

public class AdsTypeEnum {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_INSERT = 2;
    private static final int TYPE_NATIVE = 3;

    public static boolean isTypeVideo(int adType) {
        return TYPE_VIDEO == adType;
    }

    public static boolean isTypeInsert(int adType) {
        return TYPE_INSERT == adType;
    }

    public static boolean isTypeNative(int adType) {
        return TYPE_NATIVE == adType;
    }
}
