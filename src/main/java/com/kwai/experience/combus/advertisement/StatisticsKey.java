/*
 * Event names and the parameter key passed to StatisticUtils by MyAdsManager.
 */
package com.kwai.experience.combus.advertisement;

public class StatisticsKey {
    public static final String AD_CONFIG_REQUEST = "AD_CONFIG_REQUEST"; //统计客户端请求广告数据
    public static final String AD_CONFIG_RESPONSE = "AD_CONFIG_RESPONSE";//统计客户端收到服务端广告数据，参数失败和成功
    public static final String AD_AVAILABLE = "AD_AVAILABLE";//统计客户端准备就绪，参数失败和成功
    public static final String AD_VIDEO_PLAYING = "AD_VIDEO_PLAYING"; // 统计广告开始播放
    public static final String AD_VIDEO_FINISH = "AD_VIDEO_FINISH"; // 统计广告播放完成
    /**
     * Parameter key whose value is String.valueOf of a boolean, "true" or "false".
     */
    public static final String KEY_RESULT = "result";
}
