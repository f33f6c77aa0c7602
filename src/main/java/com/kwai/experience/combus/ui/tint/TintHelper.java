/*
 * Builds tinted copies of drawables whose color follows view state, in a two-state form (pressed,
 * default) and a three-state form (disabled, pressed, default), with white as the default color.
 * The state-based methods all end in setStateListTintDrawable, which wraps and mutates the
 * drawable (a copy where possible) and attaches a ColorStateList under multiply mode;
 * setTintDrawableColor instead applies one fixed color. The view helpers load a drawable resource
 * and set the result as background or image, while the ColorRes and default variants only resolve
 * colors first. getColorStateList hands back the color list with its state specs, which the tint
 * views keep for their own redraws.
 */
package com.kwai.experience.combus.ui.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.R;

/**
 * 有色View用到的一些方法
 */

public class TintHelper {
    /**
     * 获取有色的drawable
     */
    private static Drawable getTintDrawable(Drawable drawable) {
        // Copying through the constant state gives a new instance, and mutate() gives it its own
        // state, so tinting it does not change other drawables loaded from the same resource;
        // without a constant state the input itself is wrapped and tinted.
        Drawable.ConstantState state = drawable.getConstantState();
        return DrawableCompat.wrap(state != null ? state.newDrawable() : drawable).mutate();
    }

    /**
     * 设置有色drawable的固定颜色，既一种状态
     */
    public static Drawable setTintDrawableColor(Drawable drawable, @ColorInt int drawableTintColor) {
        Drawable wrappedDrawable = getTintDrawable(drawable);
        // Tints with one color for every state.
        DrawableCompat.setTint(wrappedDrawable, drawableTintColor);
        return wrappedDrawable;
    }

    /**
     * 设置有色drawable的固定颜色，既一种状态
     */
    public static Drawable setTintDrawableColorRes(Drawable drawable, @ColorRes int tintColorResId) {
        // The color is resolved through the application's resources, not a view's context.
        return setTintDrawableColor(drawable, GlobalData.app().getResources().getColor(tintColorResId));
    }

    /**
     * 设置drawable有色状态，有几种状态就有几个颜色，通过colorStateList设置
     */
    public static Drawable setStateListTintDrawable(Drawable drawable, ColorStateList colorStateList, int[][] states) {
        // 先设置原drawable每个状态都显示，且都是原色
        StateListDrawable destStateListDrawable = new StateListDrawable();
        for (int[] state : states) {
            destStateListDrawable.addState(state, drawable);
        }
        Drawable wrapDrawable = DrawableCompat.wrap(destStateListDrawable);
        // 再设置目标drawable乘法过滤
        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.MULTIPLY);

        // 设置有色drawable的颜色集合
        Drawable wrapToDrawable = getTintDrawable(drawable);
        // Returns a mutated copy of the input that holds the whole color list, so it changes color
        // with the view's state itself. Multiply keeps the drawable's own colors under white.
        DrawableCompat.setTintMode(wrapToDrawable, PorterDuff.Mode.MULTIPLY);
        // ColorStateList returns the color of the first spec matching the current state, so the
        // list's own order decides the result. Under multiply each channel becomes drawable times
        // tint over 255: a channel of 200 under a tint channel of 128 draws at about 100.
        DrawableCompat.setTintList(wrapToDrawable, colorStateList);
        return wrapToDrawable;
    }

    /**
     * 设置两种状态有色drawable，一种默认状态，一种按下状态，第二个参数是按下状态的颜色
     */
    public static Drawable setTwoStateTintDrawable(Drawable drawable, @ColorInt int destPressedTintColor) {
        // Pressed must come first: the empty spec matches every state, so if it led, the pressed
        // color would never be picked.
        int[] colors = new int[]{destPressedTintColor, ContextCompat.getColor(GlobalData.app(), R.color.white)};
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return setStateListTintDrawable(drawable, colorStateList, states);
    }

    /**
     * 设置两种状态有色drawable，一种默认状态，一种按下状态
     */
    public static Drawable setTwoStateTintDrawableWithColorRes(Drawable drawable, @ColorRes int destPressedTintColorResId) {
        // Resolves the resource with the application context; the view helpers below use the
        // view's context instead.
        return setTwoStateTintDrawable(drawable, ContextCompat.getColor(GlobalData.app(), destPressedTintColorResId));
    }

    /**
     * 设置三种状态有色drawable，一种默认状态，一种按下状态，一种不可点击状态，2，3参数对应按下，不可点击
     */
    public static Drawable setThreeStateTintDrawable(Drawable drawable, @ColorInt int destPressedTintColor, @ColorInt int destDisabledTintColor) {
        // First match wins: a disabled view, pressed or not, gets the disabled color; an enabled
        // pressed view gets the pressed color; everything else falls to white.
        int[] colors = new int[]{destDisabledTintColor, // disabled
                destPressedTintColor, // pressed
                ContextCompat.getColor(GlobalData.app(), R.color.white)}; // default
        // The negated attribute means the state must be absent, so this spec matches only views
        // that are not enabled.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{}};

        ColorStateList colorStateList = new ColorStateList(states, colors);
        return setStateListTintDrawable(drawable, colorStateList, states);
    }

    /**
     * 设置三种状态有色drawable，一种默认状态，一种按下状态，一种不可点击状态
     */
    public static Drawable setThreeStateTintDrawableWithColorRes(Drawable drawable, @ColorRes int destPressedTintColorResId, @ColorRes int destDisabledTintColorResId) {
        // Resolves both resources with the application context before building the three-state
        // tint.
        return setThreeStateTintDrawable(drawable, ContextCompat.getColor(GlobalData.app(), destPressedTintColorResId), ContextCompat.getColor(GlobalData.app(), destDisabledTintColorResId));
    }

    /**
     * 设置两种状态有色drawable，pressed状态颜色70transparent，默认状态white
     */
    public static Drawable defaultSetTwoStateTintDrawable(Drawable drawable) {
        // Default two-state look: white_70_transparent when pressed, white otherwise.
        return setTwoStateTintDrawable(drawable, ContextCompat.getColor(GlobalData.app(), R.color.white_70_transparent));
    }

    /**
     * 设置三种状态有色drawable，pressed状态颜色70transparent，默认状态white，disabled状态50transparent
     */
    public static Drawable defaultSetThreeStateTintDrawable(Drawable drawable) {
        // Default three-state look: adds white_50_transparent for the disabled state.
        return setThreeStateTintDrawable(drawable, ContextCompat.getColor(GlobalData.app(), R.color.white_70_transparent),
                ContextCompat.getColor(GlobalData.app(), R.color.white_50_transparent));
    }

    /**
     * 设置两状态有色背景
     */
    public static <T extends View> void setTwoStateTintBackground(T view, @DrawableRes int drawableResId, @ColorInt int destPressedTintColor) {
        // Loads the drawable with the view's context and replaces the background with a new tinted
        // copy on each call.
        view.setBackground(setTwoStateTintDrawable(ContextCompat.getDrawable(view.getContext(), drawableResId), destPressedTintColor));
    }

    /**
     * 设置两状态有色背景
     */
    public static <T extends View> void setTwoStateTintBackgroundWithColorRes(T view, @DrawableRes int drawableResId, @ColorRes int destPressedTintColorResId) {
        // The color resource is resolved with the view's context, then handled as a plain color.
        setTwoStateTintBackground(view, drawableResId, ContextCompat.getColor(view.getContext(), destPressedTintColorResId));
    }

    /**
     * 设置三状态有色背景
     */
    public static <T extends View> void setThreeStateTintBackground(T view, @DrawableRes int drawableResId, @ColorInt int destPressedTintColor,
                                                                       @ColorInt int destDisabledTintColor) {
        view.setBackground(setThreeStateTintDrawable(ContextCompat.getDrawable(view.getContext(), drawableResId), destPressedTintColor, destDisabledTintColor));
    }

    /**
     * 设置三状态有色背景
     */
    public static <T extends View> void setThreeStateTintBackgroundWithColorRes(T view, @DrawableRes int drawableResId, @ColorRes int destPressedTintColorResId,
                                                                                   @ColorRes int destDisabledTintColorResId) {
        setThreeStateTintBackground(view, drawableResId, ContextCompat.getColor(view.getContext(), destPressedTintColorResId),
                ContextCompat.getColor(view.getContext(), destDisabledTintColorResId));
    }

    /**
     * 设置两状态有色ImageView
     */
    public static void setTwoStateTintImage(ImageView iv, @DrawableRes int drawableResId, @ColorInt int destPressedTintColor) {
        // Same as the background helpers, but the tinted copy becomes the ImageView's image.
        iv.setImageDrawable(setTwoStateTintDrawable(ContextCompat.getDrawable(iv.getContext(), drawableResId), destPressedTintColor));
    }

    /**
     * 设置两状态有色ImageView
     */
    public static void setTwoStateTintImageWithColorRes(ImageView iv, @DrawableRes int drawableResId, @ColorRes int destPressedTintColorResId) {
        // Resolves the color with the ImageView's own context before delegating.
        setTwoStateTintImage(iv, drawableResId, ContextCompat.getColor(iv.getContext(), destPressedTintColorResId));
    }

    /**
     * 设置三状态有色ImageView
     */
    public static void setThreeStateTintImage(ImageView iv, @DrawableRes int drawableResId, @ColorInt int destPressedTintColor, @ColorInt int
                                                      destDisabledTintColor) {
        // Both colors apply through setThreeStateTintDrawable, so disabled takes precedence over
        // pressed.
        iv.setImageDrawable(setThreeStateTintDrawable(ContextCompat.getDrawable(iv.getContext(), drawableResId), destPressedTintColor,
                destDisabledTintColor));
    }

    /**
     * 设置三状态有色ImageView
     */
    public static void setThreeStateTintImageWithColorRes(ImageView iv, @DrawableRes int drawableResId, @ColorRes int destPressedTintColorResId, @ColorRes
            int destDisabledTintColorResId) {
        setThreeStateTintImage(iv, drawableResId, ContextCompat.getColor(iv.getContext(), destPressedTintColorResId),
                ContextCompat.getColor(iv.getContext(), destDisabledTintColorResId));
    }

    //////////////////////////////////  以下为默认形式 ////////////////////////////////////////////////////////////////

    public static <T extends View> void defaultSetTwoStatusView(T view, @DrawableRes int drawableResId) {
        // Each default helper passes color resources to the WithColorRes variants, which resolve
        // them with the view's context.
        setTwoStateTintBackgroundWithColorRes(view, drawableResId, R.color.white_70_transparent);
    }

    public static void defaultSetTwoStatusImageView(ImageView iv, @DrawableRes int drawableResId) {
        setTwoStateTintImageWithColorRes(iv, drawableResId, R.color.white_70_transparent);
    }

    public static <T extends View> void defaultSetThreeStatusView(T view, @DrawableRes int drawableResId) {
        // Pressed white_70_transparent, disabled white_50_transparent, both resolved with the
        // view's context.
        setThreeStateTintBackgroundWithColorRes(view, drawableResId, R.color.white_70_transparent, R.color.white_50_transparent);
    }

    public static void defaultSetThreeStatusImageView(ImageView iv, @DrawableRes int drawableResId) {
        setThreeStateTintImageWithColorRes(iv, drawableResId, R.color.white_70_transparent, R.color.white_50_transparent);
    }

    /**
     * 获取两种状态（按下、默认）的颜色列表及对应状态集合
     */
    public static Pair<ColorStateList, int[][]> getColorStateList(@ColorInt int destPressedTintColor) {
        // Same lists as setTwoStateTintDrawable, returned instead of applied so a view can keep
        // them and tint drawables it receives later.
        int[] colors = new int[]{destPressedTintColor, ContextCompat.getColor(GlobalData.app(), R.color.white)};
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}};
        // The one states array feeds both the ColorStateList and the pair, so its order stays in
        // step with the colors.
        return new Pair<>(new ColorStateList(states, colors), states);
    }

    public static Pair<ColorStateList, int[][]> getColorStateListWithColorRes(@ColorRes int destPressedTintColorResId) {
        // Resolves the resource with the application context, then builds the two-state lists.
        return getColorStateList(ContextCompat.getColor(GlobalData.app(), destPressedTintColorResId));
    }

    public static Pair<ColorStateList, int[][]> getColorStateList(@ColorInt int destPressedTintColor, @ColorInt int destDisabledTintColor) {
        // Follows the disabled, pressed, default order of setThreeStateTintDrawable, for the same
        // first-match reason.
        int[] colors = new int[]{destDisabledTintColor, // disabled
                destPressedTintColor, // pressed
                ContextCompat.getColor(GlobalData.app(), R.color.white)};// default

        int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{}};

        return new Pair<>(new ColorStateList(states, colors), states);
    }

    public static Pair<ColorStateList, int[][]> getColorStateListWithColorRes(@ColorRes
                                                                                      int destPressedTintColorResId, @ColorRes int destDisabledTintColorResId) {
        // Both resources are resolved with the application context.
        return getColorStateList(ContextCompat.getColor(GlobalData.app(), destPressedTintColorResId),
                ContextCompat.getColor(GlobalData.app(), destDisabledTintColorResId));
    }
}
