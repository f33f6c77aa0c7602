/*
 * A text view whose background swaps between two drawables read from layout attributes. init reads
 * both and shows the normal one; onTouchEvent switches to the pressed drawable on touch down and
 * back to the normal one on up or cancel, then lets the parent class handle the event as usual.
 */
package com.kwai.chat.components.commonview.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.kwai.chat.components.commonview.R;
import com.kwai.chat.components.commonview.baseview.BaseTextView;

/**
 * 提供背景独立可变的TextView
 * 比如提供按下时、正常时的样式
 */

public class MultiStyleTextView extends BaseTextView{

    private Drawable normalBgDrawable;
    private Drawable pressedBgDrawable;

    public MultiStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Either drawable is null when its attribute is absent, and setBackground with null then
     * clears the background.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultiStyleTextView);
        normalBgDrawable = ta.getDrawable(R.styleable.MultiStyleTextView_normalBg);
        pressedBgDrawable = ta.getDrawable(R.styleable.MultiStyleTextView_pressedBg);
        ta.recycle();
        setBackground(normalBgDrawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackground(pressedBgDrawable);
                break;
            // ACTION_UP and ACTION_CANCEL restore the normal background; every other action
            // leaves the current one in place.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackground(normalBgDrawable);
                break;
            default:
                break;
        }
        // The parent's result is returned unchanged, so the base class's click and long-click
        // handling still run on every touch.
        return super.onTouchEvent(event);
    }

}
