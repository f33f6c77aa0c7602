/*
 * Draws a horizontally centred row of dots, one per banner page, with the dot at the current index
 * highlighted. The first instance loads both bitmaps, the dot spacing and the top offset into
 * static fields that later instances reuse, and a sLeftMargin of -1 means nothing is loaded yet.
 * setIndicateCount fixes the row width, onSizeChanged records the view width, and setCurIndex
 * moves the highlight; onDraw uses all three.
 */
package com.kwai.chat.components.commonview.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.kwai.chat.components.commonview.R;

public class BannerIndicateView extends View {
    /**
     * These fields are static and shared by every instance, all but the view's own width.
     */
    private int mBannerWidth = -1;
    private static int sLeftMargin = -1;
    private static int sIndicatorTop = 0;
    private static int sImageWidth = -1;
    private static int sImageHeight = -1;
    private static Bitmap sBannerIndicateNormal;
    private static Bitmap sBannerIndicateSelected;
    private int mIndicateCount;
    private int mTotalImageWidth = -1;
    private int mCurrentIndex = 0;

    public BannerIndicateView(Context context) {
        this(context, null);
    }

    public BannerIndicateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (sLeftMargin == -1) {
            sLeftMargin = this.getResources().getDimensionPixelSize(R.dimen.banner_indicate_view_intervalH);
            // A bounds-only decode supplies the width and height, and the fully decoded bitmap is
            // then scaled to exactly that size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.slide_dot, options);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_dot);
            sBannerIndicateNormal = Bitmap.createScaledBitmap(bitmap, options.outWidth, options.outHeight, false);

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.slide_dot_highlight, options);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_dot_highlight);
            sBannerIndicateSelected = Bitmap.createScaledBitmap(bitmap, options.outWidth, options.outHeight, false);

            sImageWidth = sBannerIndicateNormal.getWidth();
            sImageHeight = sBannerIndicateNormal.getHeight();
            // Top = indicator height - bottom margin - dot height, so the dots sit one bottom
            // margin above the bottom of that height.
            sIndicatorTop = getResources().getDimensionPixelSize(R.dimen.banner_indicate_view_height) -
                    getResources().getDimensionPixelSize(R.dimen.banner_indicate_view_bottom_margin) -
                    sImageHeight;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBannerWidth = getWidth();
    }

    public void setIndicateCount(int count) {
        mIndicateCount = count;
        // Example: dot width 10, margin 6 and count 3 give 30 + 12 = 42 pixels.
        mTotalImageWidth = sImageWidth * count + sLeftMargin * (count - 1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With one page or none, no dots are drawn. Each dot's x is half the view width minus half
        // the row width, plus one dot and one margin for each earlier dot. With a view width of
        // 100 and the 42-pixel row, the dots start at 29, 45 and 61. An index outside 0..count-1
        // leaves every dot normal.
        if (mIndicateCount > 1) {
            for (int i = 0; i < mIndicateCount; i++) {
                Bitmap image;
                if (i == mCurrentIndex) {
                    image = sBannerIndicateSelected;
                } else {
                    image = sBannerIndicateNormal;
                }
                canvas.drawBitmap(image, mBannerWidth / 2 - mTotalImageWidth / 2 + sLeftMargin * i + sImageWidth * i, sIndicatorTop, null);
            }
        }
    }

    public void setCurIndex(int index) {
        mCurrentIndex = index;
        invalidate();
    }
}
