/*
 * Holds app-wide constants: Intent extra keys, a storage type code and byte sizes.
 */
package com.kwai.experience.combus.consts;

/**
 * 常用常量类，存放和业务无关的常量
 */
public class CommonConst {

    //Intent的extra key名称
    public static final String EXTRA_CHECK_NEED_LOGIN = "EXTRA_CHECK_NEED_LOGIN";
    public static final String EXTRA_DATA = "EXTRA_DATA";

    //存储相关常量
    public static final int KVT_TYPE_PREFERENCE = 1;

    public final static int KB = 1024;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public final static int MB = KB * KB;
}
