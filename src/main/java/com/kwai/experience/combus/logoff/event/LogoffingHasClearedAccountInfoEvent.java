package com.kwai.experience.combus.logoff.event;

import android.support.annotation.Keep;

/**
 * @Description: 用户已清除账号数据
 */
@Keep
public class LogoffingHasClearedAccountInfoEvent {
}
