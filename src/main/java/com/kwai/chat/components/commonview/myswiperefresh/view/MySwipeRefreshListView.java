/*
 * Compound view that inflates the same swipe refresh layout as the grid variant and runs its
 * RecyclerView with a vertical BaseLinearLayoutManager. init wires the layout manager and its
 * scroll manager onto the RecyclerView from every constructor. setAdapter then attaches the
 * adapter and hands it the RecyclerView, and the other methods forward to the refresh layout, the
 * RecyclerView or the layout manager.
 */
package com.kwai.chat.components.commonview.myswiperefresh.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.kwai.chat.components.commonview.R;
import com.kwai.chat.components.commonview.myswiperefresh.RecyclerViewScrollManager;
import com.kwai.chat.components.commonview.myswiperefresh.adapter.MyListViewAdapter;
import com.kwai.chat.components.commonview.myswiperefresh.base.BaseLinearLayoutManager;

public class MySwipeRefreshListView extends RelativeLayout {
    protected MySwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected BaseLinearLayoutManager mLayoutManager;
    protected MyListViewAdapter mAdapter;

    public MySwipeRefreshListView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MySwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MySwipeRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Called from the constructors, so a subclass override runs before the subclass's own fields
     * are initialized.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.swipe_refresh_view, this);
        mRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Fast smooth scrolling is on by default in this manager, so smoothScrollToPosition on
        // this RecyclerView uses the capped timing.
        mLayoutManager = new BaseLinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);   //提升性能，注意使用时，引起滚动的时候RecyclerView本身size不应该被改变！！！
        // Attaches the scroll manager to this RecyclerView; listeners set later through
        // setOnScrollLocationChangeListener reach that same manager.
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

    public void setAdapter(MyListViewAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
        // Unlike the grid variant there is no span count to sync, only the adapter and its
        // RecyclerView reference.
        mAdapter.setRecyclerView(mRecyclerView);
    }

    public void setOnScrollLocationChangeListener(RecyclerViewScrollManager.OnScrollLocationChangeListener listener) {
        mLayoutManager.setOnScrollLocationChangeListener(listener);
    }

    public void setEnableRefresh(boolean enableRefresh) {
        mRefreshLayout.setEnabled(enableRefresh);
    }

    public void scrollToPosition(int position) {
        // Jumps without animation, bypassing the capped smooth scroll of the layout manager.
        mRecyclerView.scrollToPosition(position);
    }

    public void autoRefresh() {
        mRefreshLayout.autoRefresh();
    }
}
