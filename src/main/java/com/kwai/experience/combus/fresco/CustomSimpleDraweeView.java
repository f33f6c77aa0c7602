/*
 * A SimpleDraweeView subclass that keeps all of the parent's constructors and adds a static
 * initialize, which forwards Fresco's controller builder supplier to SimpleDraweeView.
 */
package com.kwai.experience.combus.fresco;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's base drawee view; its controller builder comes from Fresco's initialization.
 */
public class CustomSimpleDraweeView extends SimpleDraweeView {

    /**
     * Sets the parent's static supplier, which every SimpleDraweeView shares, not only this
     * subclass. It must run before the first view is built, since the constructors read it.
     */
    public static void initialize(Supplier<? extends AbstractDraweeControllerBuilder> draweeControllerBuilderSupplier) {
        SimpleDraweeView.initialize(draweeControllerBuilderSupplier);
    }

    public CustomSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CustomSimpleDraweeView(Context context) {
        super(context);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // This four-argument form uses the View constructor added in API 21.
        super(context, attrs, defStyle, defStyleRes);
    }
}
