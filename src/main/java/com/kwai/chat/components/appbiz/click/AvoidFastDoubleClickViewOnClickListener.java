package com.kwai.chat.components.appbiz.click;

import android.view.View;

/**
 * 此类可以避免对同一控件快速连续多次点击时控件响应多次点击事件。对于不同控件允许同时响应
 */
public abstract class AvoidFastDoubleClickViewOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Uses one shared last-click time for every listener, with the default 500 ms window.
        if (FastDoubleClickJudgeManager.isFastDoubleClick()) {
            return;
        }
        onAvoidFastDoubleClick(v);
    }

    public abstract void onAvoidFastDoubleClick(View v);
}
