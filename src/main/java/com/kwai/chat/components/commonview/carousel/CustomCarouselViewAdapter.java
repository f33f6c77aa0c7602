/*
 * Carousel adapter that builds pages from a data list: subclasses create a blank page in
 * getPageView and fill it in bindPageView. Pages removed by destroyItem go into a cache, and
 * instantiateItem reuses the oldest cached page before it creates a new one.
 */
package com.kwai.chat.components.commonview.carousel;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.LinkedList;
import java.util.List;

public abstract class CustomCarouselViewAdapter extends CarouselViewAdapter {
    private List mDataList;
    private final LinkedList<View> mViewCache = new LinkedList<View>();

    public CustomCarouselViewAdapter(List dataList) {
        super(null, 0);
        mDataList = dataList;
        // The superclass gets no view list and a count of 0, so the count is set here from the
        // data size once; later changes to the list leave getCount unchanged.
        mRealPageCount = getPageCount();
    }

    public int getPageCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    public abstract View getPageView();

    public abstract void bindPageView(View view, Object data);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // 回收页面以便复用
        mViewCache.add(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView;
        if (mViewCache.isEmpty()) {
            pageView = getPageView();
        } else {
            pageView = mViewCache.removeFirst();
        }

        int index = position % (mDataList.size());
        if (index < 0) {
            index += mDataList.size();
        }
        bindPageView(pageView, mDataList.get(index));
        ViewParent parent = pageView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(pageView);
        }
        container.addView(pageView);
        return pageView;
    }
}
