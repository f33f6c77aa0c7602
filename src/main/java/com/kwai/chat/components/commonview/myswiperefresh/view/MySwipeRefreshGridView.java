/*
 * Compound view that inflates a swipe refresh layout around a RecyclerView and drives it with a
 * grid layout manager. init runs from each constructor and wires the layout manager and its scroll
 * manager onto the RecyclerView. setAdapter later supplies the adapter that both the span lookup
 * and the span count depend on. The remaining methods forward to the refresh layout, the
 * RecyclerView or the layout manager.
 */
package com.kwai.chat.components.commonview.myswiperefresh.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.kwai.chat.components.commonview.R;
import com.kwai.chat.components.commonview.myswiperefresh.RecyclerViewScrollManager;
import com.kwai.chat.components.commonview.myswiperefresh.adapter.MyGridViewAdapter;
import com.kwai.chat.components.commonview.myswiperefresh.base.BaseGridLayoutManager;

public class MySwipeRefreshGridView extends RelativeLayout {
    protected MySwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseGridLayoutManager mLayoutManager;
    protected MyGridViewAdapter mAdapter;

    public MySwipeRefreshGridView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MySwipeRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MySwipeRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Called from the constructors, so an override in a subclass runs before that subclass's own
     * field initializers.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.swipe_refresh_view, this);
        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Starts with the adapter class's default span count; setAdapter replaces it with the
        // adapter's own.
        mLayoutManager = new BaseGridLayoutManager(getContext(), MyGridViewAdapter.DEFAULT_SPAN_COUNT);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);  //默认就是这个
        // header, footer and empty views span the whole row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads mAdapter, so no layout pass may happen before setAdapter. With 3 spans, a
                // header takes all 3 and sits alone on its row, while plain items take 1 each,
                // three to a row.
                if (mAdapter.isHeaderView(position)) {
                    return mLayoutManager.getSpanCount();
                }
                if (mAdapter.isFooterView(position)) {
                    return mLayoutManager.getSpanCount();
                }
                if (mAdapter.isEmptyView(position)) {
                    return mLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);   //提升性能，注意使用时，引起滚动的时候RecyclerView本身size不应该被改变！！！
        // Hooks the layout manager's scroll manager onto this RecyclerView; a listener set later
        // through setOnScrollLocationChangeListener goes to that same manager.
        mLayoutManager.getRecyclerViewScrollManager().registerScrollListener(mRecyclerView);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public MySwipeRefreshLayout getSwipeRefreshLayout() {
        return mRefreshLayout;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshLayout.setOnRefreshListener(listener);
    }

    public int getSpanCount() {
        return mLayoutManager.getSpanCount();
    }

    public void setAdapter(MyGridViewAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
        // Span count follows the adapter, so an adapter reporting 4 spans turns the default grid
        // into 4 columns.
        mLayoutManager.setSpanCount(adapter.getSpanCount());
        mAdapter.setRecyclerView(mRecyclerView);
    }

    public void setOnScrollLocationChangeListener(RecyclerViewScrollManager.OnScrollLocationChangeListener listener) {
        mLayoutManager.setOnScrollLocationChangeListener(listener);
    }

    public void setEnableRefresh(boolean enableRefresh) {
        // Disabling the SwipeRefreshLayout turns off the pull-to-refresh gesture.
        mRefreshLayout.setEnabled(enableRefresh);
    }

    public void scrollToPosition(int position) {
        // Jumps without animation; the layout manager's smooth-scroll path is not used here.
        mRecyclerView.scrollToPosition(position);
    }

    public void autoRefresh() {
        mRefreshLayout.autoRefresh();
    }
}
