/*
 * Defines the three server environment codes as byte constants 0, 1 and 2, with predicates that
 * compare an int code against each one. Any other value, such as the -1 unloaded marker, satisfies
 * none of them.
 */
package com.kwai.experience.combus.debug;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 环境设置类型常量
 */
public final class ServerEnvironmentTypeEnum {
    /**
     * 正式生产环境
     */
    public static final byte ENVIRONMENT_TYPE_PRODUCTION = 0;
    /**
     * 开发对接使用的环境
     */
    public static final byte ENVIRONMENT_TYPE_DEVELOPMENT = 1;
    /**
     * 内部使用，测试环境
     */
    public static final byte ENVIRONMENT_TYPE_TESTING = 2;

    /**
     * 是否是开发对接使用的环境
     *
     * @param serverEnvironmentType 系统设置值
     * @return 是否是开发对接使用环境
     */
    public static boolean isDevelopmentEnvironment(int serverEnvironmentType) {
        return ENVIRONMENT_TYPE_DEVELOPMENT == serverEnvironmentType;
    }

    /**
     * 是否是正式生产环境
     *
     * @param serverEnvironmentType 系统设置值
     * @return 是否是正式生产环境
     */
    public static boolean isProductionEnvironment(int serverEnvironmentType) {
        return ENVIRONMENT_TYPE_PRODUCTION == serverEnvironmentType;
    }

    /**
     * 是否是测试环境
     *
     * @param serverEnvironmentType 系统设置值
     * @return 是否是测试环境
     */
    public static boolean isTestingEnvironment(int serverEnvironmentType) {
        return ENVIRONMENT_TYPE_TESTING == serverEnvironmentType;
    }

    /**
     * The source-retained IntDef lets lint check that int parameters annotated with SET receive
     * only these three constants; it leaves nothing at runtime.
     */
    @IntDef({ENVIRONMENT_TYPE_PRODUCTION, ENVIRONMENT_TYPE_DEVELOPMENT, ENVIRONMENT_TYPE_TESTING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SET {
    }
}
