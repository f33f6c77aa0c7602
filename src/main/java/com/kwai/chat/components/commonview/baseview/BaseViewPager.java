/*
 * ViewPager with two switches, both on at the start. When scrolling is off, the pager handles no
 * touches. When page transform animation is off, every page change jumps to its page instead of
 * scrolling smoothly. Throwables from the superclass touch handling are caught and reported as not
 * handled.
 */
package com.kwai.chat.components.commonview.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * <p>增强稳定性</p>
 * <li>Java code:可以接受参数控制Viewpager是否能够滑动</li>
 */
public class BaseViewPager extends ViewPager {
    private boolean mScrollable = true;
    private boolean mEnablePageTransformAnimation = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public void setEnablePageTransformAnimation(boolean enable) {
        mEnablePageTransformAnimation = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both touch methods means the pager neither takes the gesture from
        // its children nor consumes it, so a swipe cannot change pages.
        if (!mScrollable) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollable) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With animation off, smoothScroll is forced to false whatever the caller passed.
        if (mEnablePageTransformAnimation) {
            super.setCurrentItem(item, smoothScroll);
        } else {
            super.setCurrentItem(item, false);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (mEnablePageTransformAnimation) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }
}
