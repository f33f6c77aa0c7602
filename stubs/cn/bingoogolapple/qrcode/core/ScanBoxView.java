/*
 * Stand-in for BGAQRCode's scan box (the library is not served): a square frame drawn at the
 * given top offset, centred horizontally.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTopOffset;

    public ScanBoxView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        invalidate();
    }

    /**
     * Draws only a fixed 200dp green outline, while the library's box also draws corners and an
     * animated scan line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        int left = (getWidth() - size) / 2;
        canvas.drawRect(left, mTopOffset, left + size, mTopOffset + size, mPaint);
    }
}
