/*
 * Event object pairing an ad event code with a numeric placement id, exposing both through
 * getters.
 */
package com.kwai.experience.combus.advertisement.event;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class MyAdEvent {

    public static final int ADS_SHOW = 0;  //广告show
    public static final int AD_CLICK = 1;  //点击广告
    public static final int AD_VIDEO_COMPLETE = 2;//广告播放完毕
    public static final int AD_COMPLETE = 3;//奖励领取完毕
    /**
     * Source retention means the annotation is checked only by tooling while editing; at runtime
     * the int field and constructor take any value.
     */
    @IntDef(flag = false, value = {
            ADS_SHOW,
            AD_CLICK,
            AD_VIDEO_COMPLETE,
            AD_COMPLETE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MyAdEventType {
    }

    private int type;
    private int posId;

    public MyAdEvent(int type, int posId) {
        this.type = type;
        this.posId = posId;
    }

    public int getType() {
        return type;
    }

    public int getPosId() {
        return posId;
    }
}
