/*
 * A TextureView that catches and logs any exception thrown while it detaches from the window, so
 * removing the view or closing its page does not crash.
 */
package com.kwad.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.kwad.sdk.log.Logger;

/**
 * A TextureView whose detach does not crash the page when the player has already released the
 * surface texture.
 */
public class SafeTextureView extends TextureView {

    public SafeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Only this call is guarded; in every other respect the view behaves as a normal
            // TextureView.
            super.onDetachedFromWindow();
        } catch (Exception e) {
            Logger.printException(e);
        }
    }
}
