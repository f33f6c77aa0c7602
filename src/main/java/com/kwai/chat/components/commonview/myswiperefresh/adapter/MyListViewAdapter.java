/*
 * Base RecyclerView adapter for a list with an optional header at position 0, the subclass's items
 * after it and an optional footer last. When there are no items, header or footer and an empty
 * view is set, a single empty-view row is shown instead. getItemCount, getItemViewType and
 * onBindViewHolder each recompute this layout on every call from the subclass's item count and the
 * three nullable views. Built-in rows map to fixed view types, and item rows go to the abstract
 * hooks with the header offset removed. Header, footer or empty-view changes refresh the whole
 * list, deferred while the RecyclerView is computing layout.
 */
package com.kwai.chat.components.commonview.myswiperefresh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kwai.chat.components.commonview.R;
import com.kwai.chat.components.commonview.myswiperefresh.base.BaseRecyclerViewHolder;

public abstract class MyListViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    /**
     * Reserved view types are checked before createCustomViewHolder, so a subclass type from
     * getItemViewTypeExcludeExtraView equal to 2403, 2404 or 2405 would get a built-in holder.
     */
    private static final int TYPE_HEADER_VIEW = 2403;
    private static final int TYPE_FOOTER_VIEW = 2404;
    private static final int TYPE_EMPTY_VIEW = 2405;
    private View mHeaderView;
    private View mFooterView;
    private View mEmptyView;
    protected Context mContext;
    protected RecyclerView mRecyclerView;

    public MyListViewAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Each setter refreshes everything, even for an unchanged view; null removes the row, because
     * presence is only a null test.
     */
    public void setEmptyView(View empty) {
        mEmptyView = empty;
        notifyChangedCheckComputingLayout();
    }

    public void setHeaderView(View header) {
        mHeaderView = header;
        notifyChangedCheckComputingLayout();
    }

    public void setFooterView(View footer) {
        mFooterView = footer;
        notifyChangedCheckComputingLayout();
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * Refreshes only when a header existed.
     */
    public void removeHeaderView() {
        if (mHeaderView != null) {
            mHeaderView = null;
            notifyChangedCheckComputingLayout();
        }
    }

    public void removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null;
            notifyChangedCheckComputingLayout();
        }
    }

    /**
     * The view is inflated without a parent, which drops its root layout params, so full-width,
     * wrap-height params are applied before it becomes the footer.
     */
    public void useDefaultFootView() {
        View footView = LayoutInflater.from(mContext).inflate(R.layout.recycler_foot_view, null);
        footView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setFooterView(footView);
    }

    public boolean hasHeaderView() {
        return mHeaderView != null;
    }

    public boolean hasFooterView() {
        return mFooterView != null;
    }

    public boolean hasEmptyView() {
        return mEmptyView != null;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built-in holders wrap the single stored view for that row.
        if (viewType == TYPE_EMPTY_VIEW) {
            return new BaseRecyclerViewHolder(mEmptyView);
        } else if (viewType == TYPE_HEADER_VIEW) {
            return new BaseRecyclerViewHolder(mHeaderView);
        } else if (viewType == TYPE_FOOTER_VIEW) {
            return new BaseRecyclerViewHolder(mFooterView);
        }
        return createCustomViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // Order matches getItemViewType, so a holder is always bound as the type it was created
        // for.
        if (hasEmptyView() && getContentCount() == 0 && position == 0) {
            onBindEmptyView(holder);
        } else if (hasHeaderView() && position == 0) {
            onBindHeaderView(holder);
        } else if (hasFooterView() && getItemCount() - 1 == position) {
            onBindFooterView(holder);
        } else {
            // Item rows are reset before binding, and the header offset is removed first.
            int itemPosition = innerPositionToRealItemPosition(position);
            resetItemViewHolder(holder);
            bindCustomViewHolder(holder, itemPosition);
        }
    }

    /**
     * Zero only when there are no items, no header and no footer.
     */
    private int getContentCount() {
        return getItemCountExcludeExtraView() + (hasHeaderView() ? 1 : 0) + (hasFooterView() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        // The empty view adds its one row only when nothing else exists.
        int count = getContentCount();
        if (count == 0 && hasEmptyView()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Position is not checked because position 0 is the only row in this state.
        if (hasEmptyView() && getContentCount() == 0) {
            return TYPE_EMPTY_VIEW;
        }

        // With a header, a footer and 2 items the count is 4: header 0, items 1 and 2, footer 3.
        if (hasHeaderView() && position == 0) {
            return TYPE_HEADER_VIEW;
        }

        if (hasFooterView() && getItemCount() - 1 == position) {
            return TYPE_FOOTER_VIEW;
        }

        // Reached only for item rows, so subclasses see indices starting at 0.
        return getItemViewTypeExcludeExtraView(innerPositionToRealItemPosition(position));
    }

    public abstract int getItemCountExcludeExtraView();

    public abstract int getItemViewTypeExcludeExtraView(int position);

    public abstract BaseRecyclerViewHolder createCustomViewHolder(ViewGroup parent, int viewType);

    public abstract void bindCustomViewHolder(BaseRecyclerViewHolder holder, int position);

    public abstract void resetItemViewHolder(BaseRecyclerViewHolder holder);

    public abstract void onBindHeaderView(BaseRecyclerViewHolder holder);

    public abstract void onBindFooterView(BaseRecyclerViewHolder holder);

    public abstract void onBindEmptyView(BaseRecyclerViewHolder holder);

    /**
     * 纠正position，把adapter内部的position转换成真实的item position
     *
     * @param position adapter内部使用的position
     * @return 真实的item位置
     */
    public int innerPositionToRealItemPosition(int position) {
        // Only the header shifts positions; with a header, adapter position 1 is item 0.
        return hasHeaderView() ? position - 1 : position;
    }

    /**
     * 纠正position，把真实的item position转换成adapter需要用的position
     *
     * @param position 真实的item位置
     * @return adapter内部使用的position
     */
    public int realItemPositionToInnerPosition(int position) {
        return hasHeaderView() ? position + 1 : position;
    }

    /**
     * The footer is always the last adapter position whenever one is set.
     */
    public boolean isFooterView(int position) {
        return hasFooterView() && getItemCount() - 1 == position;
    }

    /**
     * RecyclerView throws IllegalStateException if notified during layout computation, so this
     * reposts itself every 5 ms until layout finishes. Without a RecyclerView it notifies
     * immediately.
     */
    public void notifyChangedCheckComputingLayout() {
        if (mRecyclerView != null && mRecyclerView.isComputingLayout()) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyChangedCheckComputingLayout();
                }
            }, 5);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Same deferral for ranged changes; positions are adapter positions including the header.
     */
    public void notifyItemRangeChangedCheckComputingLayout(int positionStart, int itemCount, final Object payload) {
        if (mRecyclerView != null && mRecyclerView.isComputingLayout()) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChangedCheckComputingLayout(positionStart, itemCount, payload);
                }
            }, 5);
        } else {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }
    }

    public void notifyItemRangeChangedCheckComputingLayout(int positionStart, int itemCount) {
        notifyItemRangeChangedCheckComputingLayout(positionStart, itemCount, null);
    }

    /**
     * Single-position forms that reuse the deferred range notification.
     */
    public void notifyItemChangedCheckComputingLayout(int position) {
        notifyItemRangeChangedCheckComputingLayout(position, 1, null);
    }

    public void notifyItemChangedCheckComputingLayout(int position, Object payload) {
        notifyItemRangeChangedCheckComputingLayout(position, 1, payload);
    }

}
