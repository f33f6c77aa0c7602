/*
 * PagerAdapter over a fixed list of page views that maps each pager position onto the list by
 * remainder, so a huge page count cycles through the same views. destroyItem leaves views in
 * place, and instantiateItem detaches the chosen view from any parent before adding it.
 */
package com.kwai.chat.components.commonview.carousel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public class CarouselViewAdapter extends PagerAdapter {
    private List<View> mItemViewList;
    protected int mRealPageCount;

    public CarouselViewAdapter(List<View> itemViewList, int realPageCount) {
        super();
        mItemViewList = itemViewList;
        mRealPageCount = realPageCount;
    }

    public int getRealPageCount() {
        return mRealPageCount;
    }

    @Override
    public int getCount() {
        // No page or a single page is shown as it is; two or more make paging effectively endless.
        if (mRealPageCount <= 1) {
            return mRealPageCount;
        } else {
            return Integer.MAX_VALUE;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 7 with three views maps to index 1; an empty list would make this remainder
        // divide by zero.
        int index = position % (mItemViewList.size());
        if (index < 0) {
            index += mItemViewList.size();
        }

        View pageView = mItemViewList.get(index);
        // A View can have only one parent, so it leaves its old container before it is added here.
        ViewParent parent = pageView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(pageView);
        }

        container.addView(pageView);

        return pageView;
    }
}
