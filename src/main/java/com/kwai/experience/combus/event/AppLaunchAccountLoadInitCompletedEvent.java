package com.kwai.experience.combus.event;

import android.support.annotation.Keep;

/**
 * 数据存储初始化完成
 */
@Keep
public class AppLaunchAccountLoadInitCompletedEvent {
}
