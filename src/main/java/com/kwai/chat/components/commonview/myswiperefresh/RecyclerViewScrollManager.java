/*
 * Tracks a RecyclerView's scroll state and, on each scroll step, asks a pluggable judgement
 * whether the list is at the top or near the bottom, then tells a listener. Both the judgement and
 * the listener must be set, and the list must have an adapter, before registerScrollListener's
 * callbacks do anything.
 */
package com.kwai.chat.components.commonview.myswiperefresh;

import android.support.v7.widget.RecyclerView;

/**
 * Follows a RecyclerView's scrolling: whether it is scrolling, and, through the layout manager's
 * judgement, when a scroll up reaches the top or a scroll down comes within a few items of the
 * bottom (the point to load more).
 */
public class RecyclerViewScrollManager {
    /** Items before the last one at which the bottom counts as reached. */
    private static final int BOTTOM_THRESHOLD = 2;

    /**
     * Updated by the registered scroll listener; stays IDLE if registerScrollListener was never
     * called.
     */
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private ScrollManagerLocationJudgement mLocationJudgement;
    private OnScrollLocationChangeListener mLocationChangeListener;

    public interface ScrollManagerLocationJudgement {
        boolean isTop(RecyclerView recyclerView);

        boolean isBottom(RecyclerView recyclerView, int threshold);
    }

    public interface OnScrollLocationChangeListener {
        void onScrolledToTop(RecyclerView recyclerView);

        void onScrolledToBottom(RecyclerView recyclerView);
    }

    public boolean isScrolling() {
        return mScrollState != RecyclerView.SCROLL_STATE_IDLE;
    }

    public void setScrollManagerLocationJudgement(ScrollManagerLocationJudgement locationJudgement) {
        mLocationJudgement = locationJudgement;
    }

    public void setOnScrollLocationChangeListener(OnScrollLocationChangeListener listener) {
        mLocationChangeListener = listener;
    }

    /**
     * Each call adds another listener, so registering twice on the same RecyclerView doubles every
     * notification.
     */
    public void registerScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fields are read once into locals so the null check and the calls below use the
                // same instances.
                ScrollManagerLocationJudgement judgement = mLocationJudgement;
                OnScrollLocationChangeListener listener = mLocationChangeListener;
                if (judgement == null || listener == null || recyclerView.getAdapter() == null) {
                    return;
                }
                // Only upward scrolling (dy < 0) checks the top and only downward (dy > 0) checks
                // the bottom; dy == 0 notifies nothing. Because onScrolled fires per scroll step,
                // the listener can be called repeatedly while the list stays at an edge.
                if (dy < 0 && judgement.isTop(recyclerView)) {
                    listener.onScrolledToTop(recyclerView);
                } else if (dy > 0 && judgement.isBottom(recyclerView, BOTTOM_THRESHOLD)) {
                    listener.onScrolledToBottom(recyclerView);
                }
            }
        });
    }
}
