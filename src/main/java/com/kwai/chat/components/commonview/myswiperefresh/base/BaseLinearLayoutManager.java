/*
 * Linear layout manager that owns a RecyclerViewScrollManager and answers its top and bottom
 * checks the same way as the grid variant, and can swap in a faster smooth scroll. The
 * constructors register the instance as the manager's location judgement. smoothScrollToPosition
 * reads a flag that defaults to on and, while it is on, starts a LinearSmoothScroller whose timing
 * distance is capped.
 */
package com.kwai.chat.components.commonview.myswiperefresh.base;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.kwai.chat.components.commonview.myswiperefresh.RecyclerViewScrollManager;

public class BaseLinearLayoutManager extends LinearLayoutManager implements RecyclerViewScrollManager.ScrollManagerLocationJudgement {

    /**
     * On by default; when false, smoothScrollToPosition falls back to the stock
     * LinearLayoutManager behaviour.
     */
    private boolean mEnableFastSmoothScrollToPostion = true;
    private final RecyclerViewScrollManager recyclerViewScrollManager = new RecyclerViewScrollManager();

    public BaseLinearLayoutManager(Context context) {
        super(context);
        setScrollManagerLocationJudgement(this);
    }

    public BaseLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setScrollManagerLocationJudgement(this);
    }

    public void setEnableFastSmoothScrollToPostion(boolean enable) {
        mEnableFastSmoothScrollToPostion = enable;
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

    public void setScrollManagerLocationJudgement(RecyclerViewScrollManager.ScrollManagerLocationJudgement locationJudgement) {
        recyclerViewScrollManager.setScrollManagerLocationJudgement(locationJudgement);
    }

    public void setOnScrollLocationChangeListener(RecyclerViewScrollManager.OnScrollLocationChangeListener listener) {
        recyclerViewScrollManager.setOnScrollLocationChangeListener(listener);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // Read on each call, so changing the flag takes effect on the next smooth scroll.
        if (mEnableFastSmoothScrollToPostion) {
            RecyclerView.SmoothScroller smoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // Direction comes from the outer layout manager, so its orientation
                            // and reverse layout are honoured.
                            return BaseLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                        }

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Keeps the default per-pixel speed; only the timing distance below is
                            // changed.
                            return super.calculateSpeedPerPixel(displayMetrics);
                        }

                        @Override
                        protected int calculateTimeForScrolling(int dx) {
                            // cap the distance used for timing so long jumps stay fast
                            if (dx > 1000) {
                                // Example: a 5000 px distance is timed as 1000 px, so it takes as
                                // long as a 1000 px move; distances up to 1000 px keep their
                                // normal time.
                                dx = 1000;
                            }
                            return super.calculateTimeForScrolling(dx);
                        }
                    };
            // The target must be set before startSmoothScroll hands the scroller to the
            // RecyclerView to run.
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        } else {
            super.smoothScrollToPosition(recyclerView, state, position);
        }
    }

    @Override
    public boolean isTop(RecyclerView recyclerView) {
        //判断是不是在顶部
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        // Partly visible counts: item 0 cut off at the top still reports true.
        return firstVisibleItemPosition == 0;
    }

    @Override
    public boolean isBottom(RecyclerView recyclerView, int threshold) {
        //判断是不是在底部
        int lastCompletelyVisibleItemPosition = findLastCompletelyVisibleItemPosition();
        int itemCount = recyclerView.getAdapter().getItemCount();
        // With 10 items and threshold 0 this needs item 9 fully visible. The adapter must be
        // attached because its count is read without a check.
        return lastCompletelyVisibleItemPosition >= itemCount - 1 - threshold;
    }
}
