/*
 * An image view that tints its image and background to follow pressed and disabled states. init
 * turns the pressedTintColor and disabledTintColor attributes, or default colors when no pressed
 * color is set, into a color list and its state specs via TintHelper. Each drawableStateChanged
 * call then replaces a stateless image or background with a tinted copy driven by that list.
 */
package com.kwai.experience.combus.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;

import com.kwai.chat.components.commonview.baseview.BaseImageView;
import com.kwai.experience.combus.R;

/**
 * 可以设置按住和恢复状态有色
 */

public class TintImageView extends BaseImageView {
    /**
     * Built in init with mStates in the same order, so each color lines up with its spec.
     */
    private ColorStateList mColorStateList;
    private int[][] mStates;

    public TintImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TintView);
            // A null Integer marks an unset attribute, so an explicit color of 0 still counts as
            // set.
            Integer pressedTintColor = typedArray.hasValue(R.styleable.TintView_pressedTintColor) ?
                    typedArray.getColor(R.styleable.TintView_pressedTintColor, 0) : null;
            Integer disabledTintColor = typedArray.hasValue(R.styleable.TintView_disabledTintColor)
                    ? typedArray.getColor(R.styleable.TintView_disabledTintColor, 0) : null;
            // Without a pressed color any disabled color is ignored and the defaults below take
            // over.
            if (pressedTintColor != null) {
                Pair<ColorStateList, int[][]> colorPair;
                if (disabledTintColor != null) {
                    colorPair = TintHelper.getColorStateList(pressedTintColor, disabledTintColor);
                } else {
                    colorPair = TintHelper.getColorStateList(pressedTintColor);
                }
                mColorStateList = colorPair.first;
                mStates = colorPair.second;
            }
            typedArray.recycle();
        }
        // Reached when attrs is null or no pressed color was set; yields the three-state default
        // list.
        if (mColorStateList == null) {
            Pair<ColorStateList, int[][]> colorPair = TintHelper.getColorStateListWithColorRes(R.color.white_70_transparent, R.color.white_50_transparent);
            mColorStateList = colorPair.first;
            mStates = colorPair.second;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable rawDrawable = getDrawable();
        // A drawable with a tint list reports itself stateful, so once replaced it is skipped on
        // later state changes.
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
