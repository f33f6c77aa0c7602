package com.kwai.experience.combus.login.statistics;

/**
 * 统计日志的key
 */
public class StatisticsKey {
 //   注册：通过手机号注册
    public static final String LOGIN_REGISTER_PHONE = "LOGIN_REGISTER_PHONE";
    //注册：通过第三方注册
    public static final String LOGIN_REGISTER_THIRD_PARTY = "LOGIN_REGISTER_THIRD_PARTY";
    //   通过手机验证码登录
    public static final String LOGIN_REGISTER_CODE = "LOGIN_REGISTER_CODE";
   //    登录失败：上报登录失败的次数
    public static final String LOGIN_FAILED = "LOGIN_FAILED";
  //    登录成功：上报成功登录的用户数
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";


}
