package com.kwai.chat.components.appbiz.click;

import android.os.SystemClock;
import android.view.View;

/**
 * 此类可以避免对同一控件快速连续多次点击时控件响应多次点击事件。对于不同控件允许同时响应
 */
public abstract class AvoidFastDoubleClickViewOnClickListener implements View.OnClickListener {
    private View mLastView;
    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        // Only a click on the same view within 500 ms of its last accepted click is dropped.
        long now = SystemClock.elapsedRealtime();
        if (v == mLastView && now - mLastClickTime < 500) {
            return;
        }
        mLastView = v;
        mLastClickTime = now;
        onAvoidFastDoubleClick(v);
    }

    public abstract void onAvoidFastDoubleClick(View v);
}
