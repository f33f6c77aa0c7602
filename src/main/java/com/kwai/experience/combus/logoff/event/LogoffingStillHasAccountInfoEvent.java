package com.kwai.experience.combus.logoff.event;

import android.support.annotation.Keep;

/**
 * @Description: 用户注销时，数据未被清除的情况
 */
@Keep
public class LogoffingStillHasAccountInfoEvent {
}
