package com.kwai.experience.combus.kwailink.event;

import android.support.annotation.Keep;

/**
 * KwaiLink状态变更事件
 */
@Keep
public class KwaiLinkStateChangeEvent {
}
