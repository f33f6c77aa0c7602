/*
 * Grid layout manager that also answers top and bottom checks for a RecyclerViewScrollManager it
 * owns. Every constructor registers the instance itself as that manager's location judgement, so
 * the manager's edge checks run through isTop and isBottom here. Callers reach the manager through
 * getRecyclerViewScrollManager to register it on a RecyclerView, and set a location listener
 * through the forwarding setter.
 */
package com.kwai.chat.components.commonview.myswiperefresh.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.kwai.chat.components.commonview.myswiperefresh.RecyclerViewScrollManager;

public class BaseGridLayoutManager extends GridLayoutManager implements RecyclerViewScrollManager.ScrollManagerLocationJudgement {
    private static final String TAG = "BGLayoutManager";
    /**
     * One manager per layout manager, created with the instance and never replaced.
     */
    private final RecyclerViewScrollManager recyclerViewScrollManager = new RecyclerViewScrollManager();

    public BaseGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setScrollManagerLocationJudgement(this);
    }

    public BaseGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setScrollManagerLocationJudgement(this);
    }

    public BaseGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setScrollManagerLocationJudgement(this);
    }

    public RecyclerViewScrollManager getRecyclerViewScrollManager() {
        return recyclerViewScrollManager;
    }

    public boolean isScrolling() {
        if (recyclerViewScrollManager != null) {
            return recyclerViewScrollManager.isScrolling();
        }
        return false;
    }

    /**
     * Passing another judgement replaces the one set by the constructor, so isTop and isBottom
     * here stop being consulted.
     */
    public void setScrollManagerLocationJudgement(RecyclerViewScrollManager.ScrollManagerLocationJudgement locationJudgement) {
        recyclerViewScrollManager.setScrollManagerLocationJudgement(locationJudgement);
    }

    public void setOnScrollLocationChangeListener(RecyclerViewScrollManager.OnScrollLocationChangeListener listener) {
        recyclerViewScrollManager.setOnScrollLocationChangeListener(listener);
    }

    @Override
    public boolean isTop(RecyclerView recyclerView) {
        //判断是不是在顶部
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        // True as soon as item 0 is even partly on screen, not only when it is fully shown.
        return firstVisibleItemPosition == 0;
    }

    @Override
    public boolean isBottom(RecyclerView recyclerView, int threshold) {
        //判断是不是在底部
        int lastCompletelyVisibleItemPosition = findLastCompletelyVisibleItemPosition();
        int itemCount = recyclerView.getAdapter().getItemCount();
        // threshold widens the bottom zone: with 20 items and threshold 2, this is true once item
        // 17 is fully visible. An adapter must be attached, since its item count is read without a
        // check.
        return lastCompletelyVisibleItemPosition >= itemCount - 1 - threshold;
    }
}
