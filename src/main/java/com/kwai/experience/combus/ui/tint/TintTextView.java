/*
 * Text view that tints a plain background by view state. Each constructor reads an optional
 * pressed colour and an optional disabled colour from the TintView attributes into a colour state
 * list and matching state arrays. On every drawable-state change, a background that is not yet
 * stateful is wrapped with them through TintHelper. With no pressed colour, the pair comes from
 * two translucent white colour resources instead.
 */
package com.kwai.experience.combus.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;

import com.kwai.chat.components.commonview.baseview.BaseTextView;
import com.kwai.experience.combus.R;

/**
 * 给文本控件底置背景，使其按下后颜色变化的封装
 */
public class TintTextView extends BaseTextView {
    /**
     * Null until init runs at the end of a constructor; after init it is always set, because init
     * falls back to the colour resources.
     */
    private ColorStateList mColorStateList;
    /**
     * State arrays paired with mColorStateList; both are always assigned together from one Pair.
     */
    private int[][] mStates;

    public TintTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TintView);
            Integer pressedTintColor = typedArray.hasValue(R.styleable.TintView_pressedTintColor) ? typedArray.getColor(R.styleable.TintView_pressedTintColor, 0) : null;
            Integer disabledTintColor = typedArray.hasValue(R.styleable.TintView_disabledTintColor) ? typedArray.getColor(R.styleable.TintView_disabledTintColor, 0) : null;
            // A disabled colour on its own is ignored, since only a pressed colour starts the
            // attribute path.
            if (pressedTintColor != null) {
                Pair<ColorStateList, int[][]> colorStateListPair = disabledTintColor != null ?
                        TintHelper.getColorStateList(pressedTintColor, disabledTintColor) : TintHelper.getColorStateList(pressedTintColor);
                mColorStateList = colorStateListPair.first;
                mStates = colorStateListPair.second;
            }
            typedArray.recycle();
        }
        if(mColorStateList == null){
            Pair<ColorStateList, int[][]> colorStateListPair = TintHelper.getColorStateListWithColorRes(R.color.white_70_transparent, R.color.white_50_transparent);
            mColorStateList = colorStateListPair.first;
            mStates = colorStateListPair.second;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(mColorStateList != null) {
            Drawable background = getBackground();
            // Only a background that does not already report itself stateful gets wrapped; a
            // stateful one, such as a selector, is left as is.
            if(background != null && !background.isStateful()) {
                setBackground(TintHelper.setStateListTintDrawable(background, mColorStateList, mStates));
            }
        }
    }
}
