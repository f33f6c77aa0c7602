/*
 * Event object carrying one of three account status changes as a byte code, so receivers can test
 * it with the is* methods instead of comparing raw values. The constructor accepts any byte, and
 * an unlisted code makes all three checks return false.
 */
package com.kwai.experience.combus.account.event;

import android.support.annotation.Keep;

@Keep
public class MyAccountStatusChangedEvent {
    public static final byte TYPE_LOAD_COMPLETED = 0;//加载完成
    public static final byte TYPE_SET_NEW_ACCOUNT = 1;//设置一个新用户
    public static final byte TYPE_CLEAR_ACCOUNT = 2;//清空账户

    private byte eventType;

    public MyAccountStatusChangedEvent(byte eventType) {
        this.eventType = eventType;
    }

    public byte getEventType() {
        return eventType;
    }

    public boolean isLoadCompleted() {
        return TYPE_LOAD_COMPLETED == eventType;
    }

    public boolean isSetNewAccount() {
        return TYPE_SET_NEW_ACCOUNT == eventType;
    }

    public boolean isClearAccount() {
        return TYPE_CLEAR_ACCOUNT == eventType;
    }
}
