/*
 * ViewHolder that caches child view lookups by id, so an id that resolves to a view other than a
 * ViewStub is searched in the item view only once.
 */
package com.kwai.chat.components.commonview.myswiperefresh.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    private int viewHolderType;
    /**
     * Maps view id to the found child; ids that are not found are not stored, so they are searched
     * again on every call.
     */
    private final SparseArray<View> viewList = new SparseArray<>();

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public void setViewHolderType(int viewHolderType) {
        this.viewHolderType = viewHolderType;
    }

    public int getViewHolderType() {
        return viewHolderType;
    }

    public <T extends View> T obtainView(int viewId) {
        View view = viewList.get(viewId);
        if (view != null) {
            return (T) view;
        }
        View found = itemView.findViewById(viewId);
        if (found == null) {
            return null;
        }
        // ViewStubs are replaced on inflate, so they are not cached
        if (!(found instanceof ViewStub)) {
            viewList.put(viewId, found);
        }
        return (T) found;
    }

    public <T> T obtainView(int viewId, Class<T> viewClass) {
        View view = obtainView(viewId);
        if (view == null) {
            return null;
        }
        // viewClass only fixes T; no runtime check is done, so a wrong class shows up as a
        // ClassCastException where the caller assigns the result.
        return (T) view;
    }
}
