/*
 * Base recycler view holder that records the item view type when constructed and keeps the last
 * bound model and its adapter position for subclasses.
 */
package com.kwai.experience.combus.mvvm.holder;

import android.support.annotation.CallSuper;
import android.view.View;

import com.kwai.chat.components.commonview.myswiperefresh.base.BaseRecyclerViewHolder;
import com.kwai.experience.combus.mvvm.model.BaseViewModel;

public abstract class BaseHolder<VM extends BaseViewModel> extends BaseRecyclerViewHolder {
    protected VM mData;
    protected int mPosition;

    public BaseHolder(View view, int itemViewType) {
        super(view);
        setViewHolderType(itemViewType);
    }

    /**
     * Subclasses must call this through super so that mData and mPosition match the current bind.
     */
    @CallSuper
    public void bind(VM data, int position) {
        mData = data;
        mPosition = position;
    }

}
