/*
 * Base list item model that carries a view type and a grid span size, which is one column unless a
 * subclass overrides getSpanSize.
 */
package com.kwai.experience.combus.mvvm.model;

public abstract class BaseViewModel {
    protected static final int SPAN_SIZE = 1;
    protected static final int SPAN_SIZE_TWO = 2;

    protected int mViewType;

    protected BaseViewModel() {

    }

    protected BaseViewModel(int viewType) {
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    public int getSpanSize() {
        return SPAN_SIZE;
    }
}
