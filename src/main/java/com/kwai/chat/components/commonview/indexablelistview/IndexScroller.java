/*
 * Draws a section index bar along the right edge of a ListView and turns touches on it into list
 * jumps. The owning list feeds it size changes, draws it after its own content and routes touches
 * to it. onSizeChanged must run before draw or contains, because it builds mIndexbarRect. A drag
 * sets mIsIndexing and mCurrentIndexingSection, which make draw add a tinted bar background and a
 * centred preview circle showing the section. UP or CANCEL clears both. When highlighting is
 * enabled, scrolling updates mCurrentSection.
 */
package com.kwai.chat.components.commonview.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.kwai.chat.components.commonview.R;

public class IndexScroller {

    /**
     * setState accepts only these two values and ignores any other.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_SHOWN = 1;
    // 一些常量
    private static final int PREVIEW_PADDING = 10;
    /**
     * Sizes here are in dp and are multiplied by mDensity where they are used.
     */
    private static final int PREVIEW_TEXT_SIZE = 40;
    private static final int PREVIEW_RADIUS = 40;
    private static final int INDEX_BAR_TEXT_SIZE = 10;
    /**
     * Null until onSizeChanged runs; draw, contains and getSectionByPoint read it.
     */
    private RectF mIndexbarRect;
    private Context mContext;
    private int mState = STATE_SHOWN;
    // 当前选中section
    private int mCurrentSection = -1;
    /**
     * -1 means no drag preview; draw skips the preview while it is negative.
     */
    private int mCurrentIndexingSection = -1;
    // 是否处于拖动indexbar状态
    private boolean mIsIndexing = false;
    private ListView mListView = null;
    private int mListViewWidth;
    private int mListViewHeight;
    private float mIndexbarWidth;
    private float mIndexbarMargin;
    // indexbar 字体颜色
    private int mCurrentIndexColor;
    private int mOtherIndexColor;

    private float mDensity;
    private float mScaledDensity;

    // 接口访问适配器
    private SectionIndexer mIndexer = null;

    // section list
    private String[] mSections = null;

    private boolean mEnableHighlightIndexBar = false;
    private boolean mEnableBoldIndexBar = false;

    /**
     * A null indexer throws IllegalArgumentException, so mIndexer and mSections are set once
     * construction succeeds. The bar is 22dp wide with a 5dp margin; at density 3 that is 66px and
     * 15px.
     */
    public IndexScroller(Context context, ListView lv, SectionIndexer indexer) {
        if (indexer == null) {
            throw new IllegalArgumentException("argument indexer can not null");
        }
        mContext = context;
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mScaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        mListView = lv;
        setAdapter(indexer);
        mIndexbarWidth = 22 * mDensity;
        mIndexbarMargin = 5 * mDensity;
        mCurrentIndexColor = mContext.getResources().getColor(R.color.index_bar_current_font_color);
        mOtherIndexColor = mContext.getResources().getColor(R.color.index_bar_font_color);
    }

    /**
     * 更新当前选中section
     */
    public void updateCurrentSection(int currentPosition) {
        if (mEnableHighlightIndexBar) {
            // Maps an adapter position to its section index for highlighting. Invalidating the
            // list makes its draw call repaint the overlay.
            mCurrentSection = mIndexer.getSectionForPosition(currentPosition);
            mListView.invalidate();
        }
    }

    public void enableHighlightIndexBar(boolean enable) {
        mEnableHighlightIndexBar = enable;
    }

    public void enableBoldIndexBar(boolean enable) {
        mEnableBoldIndexBar = enable;
    }

    public void refreshIndexBar() {
        // 当indexer变化时，刷新sections
        if (mIndexer != null) {
            // getSections must return a String[] here, otherwise the cast throws
            // ClassCastException.
            mSections = (String[]) mIndexer.getSections();
            mListView.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        // 如果处于隐藏状态，不画indexbar
        if (mState == STATE_HIDDEN) {
            // Hidden state or an empty section list draws nothing.
            return;
        }

        // 保证sections正确
        if (mSections == null || mSections.length <= 0) {
            return;
        }

        // draw index bar
        // 创建画笔
        Paint indexbarPaint = new Paint();
        indexbarPaint.setColor(Color.rgb(128, 128, 128));
        indexbarPaint.setAntiAlias(true);
        if (mEnableBoldIndexBar) {
            indexbarPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        indexbarPaint.setTextSize(INDEX_BAR_TEXT_SIZE * mDensity);

        // 计算每个section的高度
        float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length;
        // 计算单个section text y轴需要offset的值，这个是为了让文字能够居中
        float paddingTop = (sectionHeight - (indexbarPaint.descent() - indexbarPaint.ascent())) / 2;
        // Every section gets an equal slot. For example, a 1000px list gives a rect from 15 to 985
        // (height 970), so with 5 sections each slot is (970 − 30) / 5 = 188. The baseline
        // subtracts ascent, which is negative, so text sits below the slot top plus paddingTop.
        for (int i = 0; i < mSections.length; i++) {
            // The colour is reset every pass, so only the slot equal to mCurrentSection uses
            // mCurrentIndexColor.
            if (mEnableHighlightIndexBar && i == mCurrentSection) {
                indexbarPaint.setColor(mCurrentIndexColor);
            } else {
                indexbarPaint.setColor(mOtherIndexColor);
            }
            // 计算每个section text x轴需要offset的值，这个是为了让文字能够居中
            float paddingLeft = (mIndexbarWidth - indexbarPaint.measureText(mSections[i])) / 2;
            // 绘制section text
            canvas.drawText(
                    mSections[i],
                    mIndexbarRect.left + paddingLeft,
                    mIndexbarRect.top + mIndexbarMargin + i * sectionHeight + paddingTop
                            - indexbarPaint.ascent(),
                    indexbarPaint
            );
        }

        if (mIsIndexing) {
            // Draws the preview only while a drag is active and has picked a section.
            if (mCurrentIndexingSection >= 0) {
                Paint previewPaint = new Paint();
                previewPaint.setColor(Color.BLACK);
                // Alpha 26 of 255 gives a light tint. It is drawn after the letters, so it lies
                // over them.
                previewPaint.setAlpha(26);
                previewPaint.setAntiAlias(true);

                // 绘制圆角矩形作为indexbar背景
                canvas.drawRoundRect(mIndexbarRect, 12 * mDensity, 12 * mDensity, previewPaint);

                // 绘制1个圆形作为索引效果前景
                Paint previewCirclePaint = new Paint();
                previewCirclePaint.setColor(Color.BLACK);
                previewCirclePaint.setAlpha(128);
                previewCirclePaint.setAntiAlias(true);
                previewCirclePaint.setShadowLayer(5, 0, 0, Color.argb(64, 0, 0, 0));
                // The circle is centred on the list, not on the bar.
                canvas.drawCircle(mListViewWidth / 2, mListViewHeight / 2, PREVIEW_RADIUS * mDensity, previewCirclePaint);

                // 在前景上显示当前section索引
                Paint previewTextPaint = new Paint();
                previewTextPaint.setColor(Color.WHITE);
                previewTextPaint.setAntiAlias(true);
                previewTextPaint.setTextSize(PREVIEW_TEXT_SIZE * mDensity);
                float previewTextWidth = previewTextPaint.measureText(mSections[mCurrentIndexingSection]);
                float previewTextHeight = previewTextPaint.descent() - previewTextPaint.ascent();
                // Centres the text horizontally with a one-pixel nudge, and vertically around the
                // circle centre shifted up by a quarter of the text size.
                canvas.drawText(mSections[mCurrentIndexingSection],
                        mListViewWidth / 2 - previewTextWidth / 2 + 1,
                        mListViewHeight / 2 + previewTextHeight / 2 - PREVIEW_TEXT_SIZE * mDensity / 4,
                        previewTextPaint
                );
            }
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true only for a DOWN inside the shown bar or a MOVE during a drag. Any other
        // case returns false so the caller can fall back to the list's own handling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 若此时处于隐藏状态或者触屏位置不在index bar区域，不管
                if (mState == STATE_HIDDEN || !contains(ev.getX(), ev.getY())) {
                    break;
                }
                // The highlight and the preview both follow the touched section.
                mIsIndexing = true;
                mCurrentSection = getSectionByPoint(ev.getY());
                mCurrentIndexingSection = mCurrentSection;
                // 让listview的切换与indexbar同步不要有滞后
                mListView.setSelection(mIndexer.getPositionForSection(mCurrentIndexingSection));
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    // 若处于拖动状态且在indexbar区域，处理
                    if (contains(ev.getX(), ev.getY())) {
                        mCurrentSection = getSectionByPoint(ev.getY());
                        mCurrentIndexingSection = mCurrentSection;
                        // 让listview的切换与indexbar同步不要有滞后
                        mListView.setSelection(mIndexer.getPositionForSection(mCurrentIndexingSection));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clears the drag and the preview but keeps mCurrentSection for the highlight.
                mIsIndexing = false;
                mCurrentIndexingSection = -1;
                break;
        }
        return false;

    }

    /**
     * listview尺寸变化时，重新计算indexbar区域
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar spans the right mIndexbarWidth pixels, inset by the margin at top and bottom.
        // For example, width 1080 and bar 66 give left 1014.
        mListViewWidth = w;
        mListViewHeight = h;
        // 在onSizeChanged中预先创建indexbar区域
        mIndexbarRect = new RectF(
                mListViewWidth - mIndexbarWidth,
                mIndexbarMargin,
                mListViewWidth,
                mListViewHeight - mIndexbarMargin);
    }

    public void show() {
        // show and hide call setState only on an actual change, which avoids extra invalidates.
        if (mState == STATE_HIDDEN) {
            setState(STATE_SHOWN);
        }
    }

    public void hide() {
        if (mState == STATE_SHOWN) {
            setState(STATE_HIDDEN);
        }
    }

    /**
     * indexbar适配器
     */
    private void setAdapter(SectionIndexer indexer) {
        // A null indexer is ignored and the previous sections stay.
        if (indexer != null) {
            this.mIndexer = indexer;
            mSections = (String[]) mIndexer.getSections();
        }
    }

    /**
     * indexbar状态
     */
    private void setState(int state) {
        if (state < STATE_HIDDEN || state > STATE_SHOWN) {
            return;
        }
        this.mState = state;
        mListView.invalidate();
    }

    public boolean isShown() {
        return mState == STATE_SHOWN;
    }

    public boolean isIndexing() {
        return mIsIndexing;
    }

    /**
     * 设置indexer遮罩是否显示
     */
    public void setIndexing(boolean indexing) {
        // Turning indexing off also clears mCurrentSection, so nothing is highlighted until the
        // next scroll updates it.
        this.mIsIndexing = indexing;
        if (!mIsIndexing) {
            mCurrentIndexingSection = -1;
            mCurrentSection = -1;
        }
    }

    /**
     * 判断是否在indexbar区域
     */
    public boolean contains(float x, float y) {
        // Tests the left edge and the vertical span only; the bar reaches the list's right edge,
        // so no right-hand test is made.
        return x >= mIndexbarRect.left //
                && y >= mIndexbarRect.top //
                && y <= mIndexbarRect.top + mIndexbarRect.height();
    }

    /**
     * 通过触屏点的y坐标获取当前section
     */
    private int getSectionByPoint(float y) {
        // Clamps to the first or last section outside the margins. With the numbers above, y = 400
        // gives (400 − 15 − 15) / 188 = 1.97, which truncates to section 1. y < 30 gives 0, and y
        // ≥ 970 gives 4.
        if (mSections == null || mSections.length == 0) {
            return 0;
        }
        if (y < mIndexbarRect.top + mIndexbarMargin) {
            return 0;
        }

        if (y >= mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin) {
            return mSections.length - 1;
        }
        return (int) ((y - mIndexbarRect.top - mIndexbarMargin) //
                / ((mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length));
    }

}
