/*
 * Reports a failed registration or login as a LOGIN_FAILED statistics event, with the login method
 * passed in stored under the "type" attribute.
 */
package com.kwai.experience.combus.login.statistics;

import com.kwai.chat.components.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录相关数据统计
 */
public class LoginStatistics {

    /**
     * 记录注册或者登录失败数据
     *
     * @param type 登录方式
     */
    public static void recordLoginFailed(String type) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("type", type);

        Statistics.onEvent(StatisticsKey.LOGIN_FAILED, attributes);
    }

}
