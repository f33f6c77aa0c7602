/*
 * String constants naming statistics events and the keys of their parameter maps.
 */
package com.kwai.experience.combus.statistic;

public class StatisticsKey {

    public static final String APP_DURATION = "APP_DURATION";
    public static final String KEY_DURATION = "duration";
    public static final String ACTION_REPORT_IMEI = "REPORT_IMEI";
}
