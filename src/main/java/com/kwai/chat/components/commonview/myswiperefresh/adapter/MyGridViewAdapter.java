/*
 * Base RecyclerView adapter for a grid that puts an optional header at position 0, then the
 * subclass's items, then blank filler cells that complete the last item row, then an optional
 * footer. When there are no items, header or footer and an empty view is set, a single empty-view
 * row replaces everything. getItemCount, getItemViewType and onBindViewHolder each recompute this
 * layout on every call from the subclass's item count and the three nullable views. Built-in rows
 * are routed to fixed view types, and item rows go to the abstract hooks with header-adjusted
 * positions. Every header, footer or empty-view change triggers a full refresh, which is deferred
 * while the RecyclerView is computing layout.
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

public abstract class MyGridViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    /**
     * View types reserved for built-in rows; onCreateViewHolder checks them before
     * createCustomViewHolder, so a subclass type from getItemViewTypeExcludeExtraView equal to
     * 2403 through 2406 would get a header, footer, filler or empty holder instead.
     */
    private static final int TYPE_HEADER_VIEW = 2403;
    private static final int TYPE_FOOTER_VIEW = 2404;
    private static final int TYPE_FILLED_VIEW = 2405;
    private static final int TYPE_EMPTY_VIEW = 2406;
    /**
     * Column count the filler calculation uses unless getSpanCount is overridden.
     */
    public static final int DEFAULT_SPAN_COUNT = 2;
    private View mHeaderView;
    private View mFooterView;
    private View mEmptyView;
    protected Context mContext;
    protected RecyclerView mRecyclerView;
    public MyGridViewAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Setters store the view and refresh the whole list even if the same view is passed again;
     * passing null removes that row, since every has* check only tests for null.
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
     * Refreshes only when a header was actually present.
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
     * Inflating with no parent drops the layout's root params, so full-width, wrap-height params
     * are set explicitly before it becomes the footer.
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
        // Header, footer and empty holders all wrap the one stored view instance, while each
        // filler gets a new blank View.
        if (viewType == TYPE_EMPTY_VIEW) {
            return new BaseRecyclerViewHolder(mEmptyView);
        } else if (viewType == TYPE_HEADER_VIEW) {
            return new BaseRecyclerViewHolder(mHeaderView);
        } else if (viewType == TYPE_FOOTER_VIEW) {
            return new BaseRecyclerViewHolder(mFooterView);
            /** 纯粹为了占位而设置的 view */
        } else if (viewType == TYPE_FILLED_VIEW) {
            return new BaseRecyclerViewHolder(new View(mContext));
        }
        return createCustomViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // Checks run in the same order as getItemViewType so each position is bound as the type it
        // was created with.
        if (hasEmptyView() && getContentCount() == 0 && position == 0) {
            onBindEmptyView(holder);
        } else if (hasHeaderView() && position == 0) {
            onBindHeaderView(holder);
        } else if (hasFooterView() && getItemCount() - 1 == position) {
            onBindFooterView(holder);
        } else {
            // Filler positions bind nothing; item positions are reset, then bound with the header
            // offset removed.
            if (!isFilledPosition(position)) {
                int itemPosition = innerPositionToRealItemPosition(position);
                resetItemViewHolder(holder);
                bindCustomViewHolder(holder, itemPosition);
            }
        }
    }

    /**
     * Counts every row except the empty view; it is zero only when there are no items, no header
     * and no footer, since fillers need a footer.
     */
    private int getContentCount() {
        return getItemCountExcludeExtraView() + (hasHeaderView() ? 1 : 0) + (hasFooterView() ? 1 : 0) + getFilledCount();
    }

    /**
     * Fillers sit after the last item and before the footer. With header, span 2 and 3 items,
     * count is 6: header 0, items 1 to 3, filler 4, footer 5, so 3 < position < 5 selects 4;
     * without header the items are 0 to 2 and the filler is 3.
     */
    private boolean isFilledPosition(int position) {
        if (getFilledCount() > 0) {
            if (hasHeaderView()) {
                return (position > getItemCountExcludeExtraView() && position < getItemCount() - 1);
            } else {
                return (position >= getItemCountExcludeExtraView() && position < getItemCount() - 1);
            }
        }
        return false;
    }

    /**
     * Fillers are added only with a footer, so the footer starts a new row. Span 2 with 3 items
     * gives 3 % 2 = 1 and 2 - 1 = 1 filler; with 4 or 0 items the remainder is 0 and no filler is
     * added.
     */
    private int getFilledCount() {
        if (hasFooterView()) {
            int lastRowCount = getItemCountExcludeExtraView() % getSpanCount();
            if (lastRowCount > 0) {
                return getSpanCount() - lastRowCount;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // The empty view is counted only when nothing else exists, giving exactly one row.
        int count = getContentCount();
        if (count == 0 && hasEmptyView()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // No position check is needed, because in this state the only row is position 0.
        if (hasEmptyView() && getContentCount() == 0) {
            return TYPE_EMPTY_VIEW;
        }

        if (hasHeaderView() && position == 0) {
            return TYPE_HEADER_VIEW;
        }

        if (hasFooterView() && getItemCount() - 1 == position) {
            return TYPE_FOOTER_VIEW;
        }

        if (isFilledPosition(position)) {
            return TYPE_FILLED_VIEW;
        }

        // Reached only for item rows, so the subclass sees item indices starting at 0.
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
     * Override to change the column count used for fillers.
     */
    public int getSpanCount() {
        return DEFAULT_SPAN_COUNT;
    }

    /**
     * 纠正position，把adapter内部的position转换成真实的item position
     *
     * @param position adapter内部使用的position
     * @return 真实的item位置
     */
    public int innerPositionToRealItemPosition(int position) {
        // Only the header shifts items, since fillers and the footer come after them; with a
        // header, adapter position 3 is item 2.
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

    public boolean isHeaderView(int position) {
        return hasHeaderView() && position == 0;
    }

    public boolean isFooterView(int position) {
        return hasFooterView() && getItemCount() - 1 == position;
    }

    public boolean isEmptyView(int position) {
        return hasEmptyView() && getContentCount() == 0 && position == 0;
    }

    /**
     * RecyclerView throws IllegalStateException if notified while computing a layout, so this
     * reposts itself every 5 ms until layout ends. With no RecyclerView set it notifies at once.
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
     * Same deferral for a range change; positions are adapter positions that include the header,
     * so item indices need realItemPositionToInnerPosition first.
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
     * Single-position shortcuts that go through the same deferred range notification.
     */
    public void notifyItemChangedCheckComputingLayout(int position) {
        notifyItemRangeChangedCheckComputingLayout(position, 1, null);
    }

    public void notifyItemChangedCheckComputingLayout(int position, Object payload) {
        notifyItemRangeChangedCheckComputingLayout(position, 1, payload);
    }

}
