/*
 * ListView that, in each of its three constructors, sets over-scroll to always, so the over-scroll
 * effect appears even when the content does not fill the list.
 */
package com.kwai.chat.components.commonview.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BaseListView extends ListView {
    public BaseListView(Context context) {
        super(context);
        initOverScrollMode();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverScrollMode();
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOverScrollMode();
    }

    private void initOverScrollMode() {
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

}
