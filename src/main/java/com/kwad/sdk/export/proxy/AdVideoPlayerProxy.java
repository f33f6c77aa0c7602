/*
 * Player interface that the host app implements, so the SDK can play ad video without a player of
 * its own. The SDK starts playback from a cached file or a url, controls it with resume, pause,
 * stop and seekTo, and reads size, position and duration; release ends its use. Events come back
 * through OnPlayerEventListener.
 */
package com.kwad.sdk.export.proxy;

import android.media.MediaPlayer;

import java.io.File;

/**
 * A video player that renders into the TextureView it was created for.
 */
public interface AdVideoPlayerProxy {

    void play(File file);

    void play(String url);

    void resume();

    void pause();

    void stop();

    void release();

    /**
     * Seek completion is reported through the platform MediaPlayer listener type.
     */
    void seekTo(long time, MediaPlayer.OnSeekCompleteListener listener);

    boolean isPlaying();

    void setAudioEnabled(boolean enabled);

    void setLooping(boolean looping);

    void setOnPlayerEventListener(OnPlayerEventListener listener);

    int getVideoHeight();

    int getVideoWidth();

    long getCurrentPosition();

    long getDuration();

    interface OnPlayerEventListener {
        void onPlayerStarted(AdVideoPlayerProxy player);

        void onPlayerStopped(AdVideoPlayerProxy player);

        void onCompletion(AdVideoPlayerProxy player);

        void onBuffering(AdVideoPlayerProxy player, int percent);

        void onPlayerError(AdVideoPlayerProxy player, int code, int extra);
    }
}
