/*
 * Holds the custom broadcast permission name as a string constant, nested like Android's generated
 * Manifest.permission.
 */
package com.kwai.experience.liveshow;

/**
 * 统一管理Manifest相关自定义常量
 */
public final class Manifest {
    /**
     * 自定义权限
     */
    public static final class permission {
        public static final String KW_SDK_BROADCAST = "com.kwai.experience.liveshow.permission.KW_SDK_BROADCAST";
    }
}
