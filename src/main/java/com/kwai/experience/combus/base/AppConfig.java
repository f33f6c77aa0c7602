/*
 * Process-wide static holder for the app name and package name, set by init or the setters and
 * read elsewhere, for example by AppProcessType.isMainProcess(String). Getters return null until
 * something sets the values, and nothing synchronises access.
 */
package com.kwai.experience.combus.base;

public class AppConfig {

    static String sAppName;
    static String sPackageName;

    public static void setAppName(String appName) {
        sAppName = appName;
    }

    public static String getAppName() {
        return sAppName;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static void setPackageName(String packageName) {
        sPackageName = packageName;
    }

    public static void init(String appName, String packageName){
        sAppName = appName;
        sPackageName = packageName;
    }
}
