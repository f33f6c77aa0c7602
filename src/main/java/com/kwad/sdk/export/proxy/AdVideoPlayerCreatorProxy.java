/*
 * Factory the host app registers so the SDK can get a player bound to a given TextureView.
 */
package com.kwad.sdk.export.proxy;

import android.view.TextureView;

/**
 * Supplied by the host app through KsAdSDK.setProxyForAdVideo.
 */
public interface AdVideoPlayerCreatorProxy {
    AdVideoPlayerProxy createVideoPlayer(TextureView textureView);
}
