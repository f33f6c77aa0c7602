/*
 * An image view that shows its src and bg resources through AlphaAnimatedDrawable, so both dim
 * while pressed. Each setter rebuilds the drawable only for a positive id that differs from the
 * one it last recorded.
 */
package com.kwai.chat.components.commonview.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.kwai.chat.components.commonview.R;
import com.kwai.chat.components.commonview.baseview.BaseImageView;

public class AlphaAnimatedImageView extends BaseImageView {
    private int mSrcResId = 0;
    private int mBgResId = 0;

    public AlphaAnimatedImageView(Context context) {
        super(context);
    }

    public AlphaAnimatedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // A missing attribute yields 0, which the setters below skip.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlphaAnimatedImageView);
        int src = a.getResourceId(R.styleable.AlphaAnimatedImageView_src, 0);
        int bg = a.getResourceId(R.styleable.AlphaAnimatedImageView_bg, 0);
        a.recycle();
        // These calls reach the overrides below, so XML resources are wrapped as well.
        setImageResource(src);
        setBackgroundResource(bg);
    }

    @Override
    public void setImageResource(int resId) {
        // The resource must be a BitmapDrawable; any other drawable type fails the cast with
        // ClassCastException.
        if (resId > 0 && mSrcResId != resId) {
            setImageDrawable(new AlphaAnimatedDrawable(getResources(), ((BitmapDrawable) (getResources().getDrawable(resId))).getBitmap()));
        }
        // Recorded even for 0 or an unchanged id, so calling again with the same positive id does
        // not reload the image.
        mSrcResId = resId;
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Uses the same skip and cast rules as setImageResource, but for the background.
        if (resId > 0 && mBgResId != resId) {
            setBackgroundDrawable(new AlphaAnimatedDrawable(getResources(), ((BitmapDrawable) (getResources().getDrawable(resId))).getBitmap()));
        }
        mBgResId = resId;
    }
}
