/*
 * Base of all share contents. The type fixed in the constructor lets a receiver tell web shares
 * from picture shares with isWebType or isPicType, and Serializable lets the object travel inside
 * an intent.
 */
package com.kwai.chat.components.myshare.base.data;

import java.io.Serializable;

/**
 * What to share; passed to the share activity as the intent extra "share_info".
 */
public abstract class ShareInfo implements Serializable {
    public static final int TYPE_WEB = 1;
    public static final int TYPE_PIC = 2;

    private final int mType;

    protected ShareInfo(int type) {
        mType = type;
    }

    public boolean isWebType() {
        return mType == TYPE_WEB;
    }

    public boolean isPicType() {
        return mType == TYPE_PIC;
    }
}
