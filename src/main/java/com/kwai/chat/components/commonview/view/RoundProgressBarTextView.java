/*
 * A circular progress view that draws a ring, then an arc for progress out of max, starting at the
 * top and running clockwise, and optionally a centred percentage label. One shared Paint is
 * reconfigured step by step in onDraw. In STROKE style an optional tail bitmap is drawn where the
 * arc ends, and its size shrinks the ring so the bitmap stays inside the view. setProgress clamps
 * and redraws, while most other setters only store their value for the next redraw.
 */
package com.kwai.chat.components.commonview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.kwai.chat.components.commonview.R;

public class RoundProgressBarTextView extends View {

    public int getMax() {
        return max;
    }

    private Paint paint;

    private int roundColor;

    private int roundProgressColor;

    private int textColor;

    private float textSize;

    private float roundWidth;

    private int max;

    private int progress;

    private boolean isShowText;

    private int style;

    public static final int STROKE = 0;

    public static final int FILL = 1;

    private Bitmap progressTailBitmap;

    /**
     * Decodes the resource right away; the new bitmap is used from the next redraw.
     */
    public void setStrokeProgressTailDrawable(int resId) {
        progressTailBitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
    }

    public RoundProgressBarTextView(Context context) {
        this(context, null);
    }

    public RoundProgressBarTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBarTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarTv);
        roundColor = typedArray.getColor(R.styleable.RoundProgressBarTv_roundColor, Color.WHITE);
        roundProgressColor = typedArray.getColor(R.styleable.RoundProgressBarTv_roundProgressColor, 0xff00ff00);
        textColor = typedArray.getColor(R.styleable.RoundProgressBarTv_textColor, Color.WHITE);
        // The fallbacks are raw pixels: 15 for the text size and 4 for the stroke width. max falls
        // back to 100 and style to STROKE.
        textSize = typedArray.getDimensionPixelSize(R.styleable.RoundProgressBarTv_textSize, 15);
        roundWidth = typedArray.getDimensionPixelSize(R.styleable.RoundProgressBarTv_roundWidth, 4);
        max = typedArray.getInteger(R.styleable.RoundProgressBarTv_max, 100);
        isShowText = typedArray.getBoolean(R.styleable.RoundProgressBarTv_isShowText, true);
        style = typedArray.getInt(R.styleable.RoundProgressBarTv_roundProgressBarStyle, STROKE);
        int resId = typedArray.getResourceId(R.styleable.RoundProgressBarTv_strokeProgressTailDrawable, 0);
        if (resId != 0) {
            progressTailBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = 0;
        int h = 0;
        if (progressTailBitmap != null) {
            w = progressTailBitmap.getWidth();
        }
        if (progressTailBitmap != null) {
            h = progressTailBitmap.getHeight();
        }

        // Both centre coordinates come from the width, so the circle fits a square view. Example:
        // width 100, roundWidth 4 and a 20 by 16 tail bitmap give centre 50 and radius 50 - 2 - 10
        // = 38, leaving room for half the stroke and half the bitmap.
        int centre = getWidth() / 2;
        int radius = (int) (centre - roundWidth / 2);
        radius -= (Math.max(w, h) / 2);

        paint.setColor(roundColor);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Divides as floats before truncating, e.g. progress 50 of max 200 gives 25%.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");

        if (isShowText && style == STROKE) {
            // The label is centred on the middle point using its measured width and the text size,
            // nudged by small fixed pixel offsets.
            canvas.drawText(percent + "%", centre - textWidth / 2 + 3, centre + textSize / 2 - 4, paint);
        }

        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);

        switch (style) {
            case STROKE: {
                paint.setStyle(Style.STROKE);
                // The integer sweep in degrees starts at 270, the top of the circle, and runs
                // clockwise: progress 25 of max 100 gives 360 * 25 / 100 = 90, a quarter ring.
                canvas.drawArc(oval, 270, 360 * progress / max, false, paint);
                break;
            }
            case FILL: {
                paint.setStyle(Style.FILL_AND_STROKE);
                // FILL draws a pie slice joined to the centre and skips drawing at zero progress.
                if (progress != 0)
                    canvas.drawArc(oval, 270, 360 * progress / max, true, paint);
                break;
            }
        }

        if (style == STROKE && progressTailBitmap != null) {
            double radians = 0;
            int left = 0;
            int top = 0;
            // The tail point is found quadrant by quadrant, with the angle measured clockwise from
            // the top. Example: angle 90 gives left = centre + radius and top = centre, the
            // rightmost point; angle 180 gives left = centre and top = centre + radius, the bottom
            // point.
            int angle = 360 * progress / max;
            if (angle <= 90) {
                radians = angle * Math.PI / 180;
                left = (int) (radius * Math.sin(radians)) + centre;
                top = centre - (int) (radius * Math.cos(radians));
            } else if (angle <= 180) {
                radians = (180 - angle) * Math.PI / 180;
                left = (int) (radius * Math.sin(radians)) + centre;
                top = centre + (int) (radius * Math.cos(radians));
            } else if (angle <= 270) {
                radians = (270 - angle) * Math.PI / 180;
                left = centre - (int) (radius * Math.cos(radians));
                top = centre + (int) (radius * Math.sin(radians));
            } else {
                radians = (360 - angle) * Math.PI / 180;
                left = centre - (int) (radius * Math.sin(radians));
                top = centre - (int) (radius * Math.cos(radians));
            }
            // Shifting back by half the bitmap's width and height centres it on that point.
            canvas.drawBitmap(progressTailBitmap, left - w / 2, top - h / 2, paint);
        }
    }

    /**
     * Only stores the new limit; no redraw is requested here.
     */
    public void setMax(int max) {
        if (max <= 0) {
            throw new IllegalArgumentException("max must be greater than 0");
        }
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Negative values throw, and values above max are clamped, so 150 with max 100 is stored as
     * 100 before the view redraws.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            invalidate();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * This and the other colour and size setters store the value without requesting a redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setShowText(boolean isShowText) {
        this.isShowText = isShowText;
        invalidate();
    }

    public boolean isShowText() {
        return isShowText;
    }

}
