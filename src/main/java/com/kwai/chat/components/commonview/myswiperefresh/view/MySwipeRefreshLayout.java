/*
 * SwipeRefreshLayout that keeps its own reference to the refresh listener, so code can show the
 * spinner and run the refresh callback without a user pull.
 */
package com.kwai.chat.components.commonview.myswiperefresh.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout that can also start a refresh from code (autoRefresh).
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener mRefreshListener;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Stored here as well as in the parent so autoRefresh can call it directly.
        mRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    /**
     * Shows the spinner and runs the refresh as a pull would.
     */
    public void autoRefresh() {
        // Setting refreshing from code only shows the spinner, so the listener is called
        // explicitly; with no listener set, only the spinner appears.
        setRefreshing(true);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }
}
