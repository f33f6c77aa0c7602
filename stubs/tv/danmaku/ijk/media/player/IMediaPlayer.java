/*
 * Stand-in for the ijkplayer fork's IMediaPlayer (the real player needs its native libraries):
 * the info codes and listener types that the app uses. IjkMediaPlayer implements it on Android's
 * MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

/**
 * No player methods are declared here, while ijkplayer's IMediaPlayer also declares start, pause,
 * seekTo and the listener setters.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
