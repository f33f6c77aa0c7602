/*
 * Tints a drawee view's image and background by view state. init builds one color list and its
 * matching state specs through TintHelper, from the pressedTintColor and disabledTintColor
 * attributes or, failing those, from default colors. drawableStateChanged then swaps any stateless
 * image or background for a tinted copy that follows the list.
 */
package com.kwai.experience.combus.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;

import com.kwai.experience.combus.R;
import com.kwai.experience.combus.fresco.EpisodeDraweeView;

/**
 * 可以设置不同有色按钮状态的View，
 */

public class TintDraweeView extends EpisodeDraweeView {
    /**
     * Kept together with mStates; index i of the color list belongs to the spec at index i.
     */
    private ColorStateList mColorStateList;
    private int[][] mStates;

    public TintDraweeView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TintDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TintDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TintView);
            // hasValue tells an unset attribute (null) from a real color of 0, which getColor
            // would also return.
            Integer pressedTintColor = typedArray.hasValue(R.styleable.TintView_pressedTintColor) ? typedArray.getColor(R.styleable.TintView_pressedTintColor, 0) : null;
            Integer disabledTintColor = typedArray.hasValue(R.styleable.TintView_disabledTintColor) ? typedArray.getColor(R.styleable.TintView_disabledTintColor, 0) : null;
            // A disabled color given without a pressed color is dropped, and the defaults below
            // apply.
            if (pressedTintColor != null) {
                Pair<ColorStateList, int[][]> colorStateListPair;
                if (disabledTintColor != null) {
                    colorStateListPair = TintHelper.getColorStateList(pressedTintColor, disabledTintColor);
                } else {
                    colorStateListPair = TintHelper.getColorStateList(pressedTintColor);
                }
                mColorStateList = colorStateListPair.first;
                mStates = colorStateListPair.second;
            }
            typedArray.recycle();
        }
        // Default: pressed white_70_transparent, disabled white_50_transparent, white otherwise.
        if (mColorStateList == null) {
            Pair<ColorStateList, int[][]> colorStateListPair = TintHelper.getColorStateListWithColorRes(R.color.white_70_transparent, R.color.white_50_transparent);
            mColorStateList = colorStateListPair.first;
            mStates = colorStateListPair.second;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable rawDrawable = getDrawable();
        // The tinted copy reports itself stateful through its state-dependent tint list, so later
        // state changes leave it in place instead of wrapping it again.
        if (rawDrawable != null && !rawDrawable.isStateful()) // 存在drawable且drawable本身无状态才染色
        {
            if (mColorStateList != null) {
                setImageDrawable(TintHelper.setStateListTintDrawable(rawDrawable, mColorStateList, mStates));
            }
        }

        Drawable rawBackground = getBackground();
        if (rawBackground != null && !rawBackground.isStateful()) // 存在背景且背景本身无状态才染色
        {
            setBackground(TintHelper.setStateListTintDrawable(rawBackground, mColorStateList, mStates));
        }
    }
}
