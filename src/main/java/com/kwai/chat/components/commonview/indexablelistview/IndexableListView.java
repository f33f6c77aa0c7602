/*
 * A ListView that hosts an IndexScroller. It creates the scroller in setSectionIndexer, forwards
 * size changes to it, draws it after the list content and routes touches inside the bar to it.
 * Until a non-null indexer is set, every index-bar method does nothing. The scroll-listener
 * wrapper keeps the scroller's highlighted section in step with the first visible item.
 */
package com.kwai.chat.components.commonview.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

import com.kwai.chat.components.commonview.baseview.BaseListView;

public class IndexableListView extends BaseListView {

    private IndexScroller mScroller = null;
    private SectionIndexer mIndexer = null;

    public IndexableListView(Context context) {
        super(context);
        // Installs the wrapping listener even with no caller listener, so section tracking works
        // by default.
        setOnScrollListener(null);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(null);
    }

    public void enableHighlightIndexBar(boolean enable) {
        if (mScroller != null) {
            mScroller.enableHighlightIndexBar(enable);
        }
    }

    public void enableBoldIndexBar(boolean enable) {
        if (mScroller != null) {
            mScroller.enableBoldIndexBar(enable);
        }
    }

    public void refreshIndexBar() {
        if (mScroller != null) {
            mScroller.refreshIndexBar();
        }
    }

    public void setSectionIndexer(SectionIndexer indexer) {
        this.mIndexer = indexer;

        if (mIndexer != null) {
            // Each call builds a new scroller and drops the old one's state. The new scroller
            // needs a later onSizeChanged before it draws or takes touches, since that builds its
            // bar rectangle. A null indexer keeps any existing scroller.
            mScroller = new IndexScroller(getContext(), this, mIndexer);
        }
    }

    public void hideIndexBar() {
        if (mScroller != null) {
            mScroller.hide();
        }
    }

    public void hidePreviewIndex() {
        if (mScroller != null) {
            // Ends the drag state and repaints so the preview disappears.
            mScroller.setIndexing(false);
            invalidate();
        }
    }

    public void showIndexBar() {
        if (mScroller != null) {
            mScroller.show();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super puts the bar over the list items.
        super.draw(canvas);

        // Overlay index bar
        if (mScroller != null) {
            mScroller.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Intercept ListView's touch event
        if (mScroller != null && mScroller.isShown()) {
            // event在indexbar区域，由indexbar处理
            if (mScroller.contains(ev.getX(), ev.getY())) {
                // An unconsumed event, such as UP inside the bar, falls through to the list.
                if (mScroller.onTouchEvent(ev)) {
                    return true;
                }
            } else if (mScroller.isIndexing()) {
                // 若当前处于拖动指示状态，但是手指已经移出indexbar区域，将其转化为CANCEL事件停止拖动指示状态
                // This changes the caller's event in place, so super.onTouchEvent also receives
                // CANCEL and the list abandons its own gesture.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                // The scroller handles this CANCEL by clearing its drag state, and postInvalidate
                // removes the preview.
                mScroller.onTouchEvent(ev);
                postInvalidate();
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts touches on the shown bar so child item views never get them, and onTouchEvent
        // then routes them to the scroller.
        if (mScroller != null && mScroller.isShown() && mScroller.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mScroller != null) {
            mScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        // The caller's listener may be null; the wrapper still runs.
        super.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScroller != null) {
                    // Runs before the caller's callback; it changes the highlight only when
                    // highlighting is enabled.
                    mScroller.updateCurrentSection(firstVisibleItem);
                }
                if (listener != null) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }
}
