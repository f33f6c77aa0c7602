/*
 * Plays an ad video with an IjkMediaPlayer into the surface of a TextureView, behind the
 * AdVideoPlayerProxy interface. The playback commands play, pause, resume, stop, seekTo and
 * release go to the current State. The State either runs the matching private Internal method or
 * logs and drops the call. setCurStatus stores each new state and runs its autoAct: setting a data
 * source leads to prepareAsync, the prepared callback starts playback, and completion notifies the
 * listener. A play made while no Surface exists is kept in mPending and replayed once the
 * TextureView reports its texture.
 */
package com.kwai.chat.components.myads.kwaiadv2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.kwad.sdk.export.proxy.AdVideoPlayerProxy;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.ConvertUtils;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerInitConfig;

/**
 * 广告视频播放器
 */
public class MyAdVideoPlayer implements AdVideoPlayerProxy {
    private static final String TAG = "MyAdVideoPlayer";
    /**
     * Error code sent to onPlayerError, with extra 0, when setDataSource throws in either
     * playInternal.
     */
    private static final int IO_ERROR = 9999;
    /**
     * Null before the first accepted play and after each release; every use checks for null first.
     */
    private IjkMediaPlayer mIjkMediaPlayer;
    /**
     * Stored so that a player built later by createMediaPlayer starts with the mute and looping
     * settings made before play; volatile makes writes visible to other threads at once.
     */
    private volatile boolean mAudioEnabled = true;
    private volatile boolean mLooping = false;
    /**
     * Current state of the machine; isVideoPrepared compares its ordinal, so the order of the
     * State constants matters.
     */
    private volatile State mCurrentState = State.PLAYER_IDLE;
    private OnPlayerEventListener mPlayerEventListener;
    /**
     * Set once the first frame after a rendering start has been reported; cleared when the texture
     * is destroyed and on each MEDIA_INFO_VIDEO_RENDERING_START.
     */
    private boolean mIsFirstFrameDisplayed;
    /**
     * Wraps mSurfaceTexture; null means there is no texture yet, and play then defers to mPending.
     */
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Holds at most one deferred play; a second play before the surface arrives replaces it.
     */
    private PendingAction mPending;

    /**
     * Moving to PLAYER_PREPARED runs its autoAct, so playback begins as soon as preparation ends.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            setCurStatus(State.PLAYER_PREPARED);
        }
    };
    /**
     * Moving to PLAYER_COMPLETE runs completeInternal through autoAct, which forwards onCompletion
     * to the listener.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            setCurStatus(State.PLAYER_COMPLETE);
        }
    };

    /**
     * Initialises the Ijk config, wraps any texture that already exists and installs a listener
     * that keeps mSurface in step with the TextureView.
     */
    public MyAdVideoPlayer(final Context context, TextureView textureView) {
        IjkMediaPlayerInitConfig.init(context);
        // When the texture already exists, wrapping it here lets play go ahead without waiting for
        // a callback.
        if (textureView.getSurfaceTexture() != null) {
            mSurfaceTexture = textureView.getSurfaceTexture();
            mSurface = new Surface(mSurfaceTexture);
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A different texture replaces the old Surface, which is released first, and the
                // new one is handed to a live player; the same texture reported again keeps the
                // current Surface.
                if (mSurfaceTexture != surface) {
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                    mSurface = new Surface(surface);
                    mSurfaceTexture = surface;
                    if (mIjkMediaPlayer != null) {
                        mIjkMediaPlayer.setSurface(mSurface);
                    }
                }
                // Replays the deferred play now that mSurface is set, so play goes straight to the
                // state machine instead of deferring again; the field is cleared afterwards.
                if (mPending != null) {
                    mPending.run();
                    mPending = null;
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Cleared so that the first frame is reported again once rendering resumes on a
                // new texture.
                mIsFirstFrameDisplayed = false;
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                mSurfaceTexture = null;
                // Detaches the player so it stops drawing into the Surface that was just released.
                if (mIjkMediaPlayer != null) {
                    mIjkMediaPlayer.setSurface(null);
                }
                MyLog.d(TAG, "setSurface null");
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // 首帧真正显示时通知一次
                if (!mIsFirstFrameDisplayed
                        && mIjkMediaPlayer != null && isPlaying() && getCurrentPosition() > 0) {
                    // Fires only while playing and past position 0, so a frame shown before
                    // playback is not reported; a texture update at position 0 is ignored, and the
                    // next one at 40 ms sends onPlayerStarted.
                    mIsFirstFrameDisplayed = true;
                    if (mPlayerEventListener != null) {
                        mPlayerEventListener.onPlayerStarted(MyAdVideoPlayer.this);
                    }
                }
            }
        });
    }

    /**
     * Every state change goes through here so that the new state's autoAct runs: PREPARING calls
     * prepareAsync, PREPARED starts playback and COMPLETE notifies the listener.
     */
    private void setCurStatus(State state) {
        mCurrentState = state;
        mCurrentState.autoAct(this);
    }

    /**
     * Builds a fresh player for each play, carrying over the current Surface, looping and mute
     * settings and wiring every callback to this object.
     */
    private IjkMediaPlayer createMediaPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer.Builder(GlobalData.app())
                .build();
        // If mSurface is null here, onSurfaceTextureAvailable hands the new Surface to this player
        // later.
        player.setSurface(mSurface);
        IjkMediaPlayer.native_setLogLevel(8);
        player.setLooping(mLooping);
        // Muting sets the volume of both channels to 0; enabled means full volume, 1.0.
        player.setVolume(mAudioEnabled ? 1.0f : 0.f, mAudioEnabled ? 1.0f : 0.f);
        player.setScreenOnWhilePlaying(true);
        player.setOnPreparedListener(mOnPreparedListener);
        player.setOnCompletionListener(mOnCompletionListener);
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch(what) {
                    // rendering
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // Rearms the first-frame check, so onSurfaceTextureUpdated reports
                        // onPlayerStarted on the next frame with a position above 0.
                        mIsFirstFrameDisplayed=false;
                        break;
                    // A buffering start is reported as a stop and its end as a start, so the
                    // listener sees stalls as pauses.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (mPlayerEventListener != null) {
                            mPlayerEventListener.onPlayerStopped(MyAdVideoPlayer.this);
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (mPlayerEventListener != null) {
                            mPlayerEventListener.onPlayerStarted(MyAdVideoPlayer.this);
                        }
                        break;
                    default:
                        // do nothing
                }
                return false;
            }
        });
        // Player errors go to the listener with the player's own what and extra codes; the state
        // is left unchanged.
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (mPlayerEventListener != null) {
                    mPlayerEventListener.onPlayerError(MyAdVideoPlayer.this, what, extra);
                }
                return false;
            }
        });
        return player;
    }

    @Override
    public void play(File file) {
        // A null file is ignored and a missing surface defers the request; otherwise the current
        // state decides, and only PLAYER_IDLE accepts a data source, so release must come before
        // playing a new source.
        if (file == null) return;
        if (mSurface == null) {
            mPending = new PendingAction(null, file);
            return;
        }
        mCurrentState.act(Action.ACTION_SET_DATA_SOURCE, this, file);
    }

    @Override
    public void play(String url) {
        // Works like play(File), for a url; a null or empty url is ignored.
        if (TextUtils.isEmpty(url)) return;
        if (mSurface == null) {
            mPending = new PendingAction(url, null);
            return;
        }
        mCurrentState.act(Action.ACTION_SET_DATA_SOURCE, this, url);
    }

    /**
     * Reached only from PLAYER_IDLE: it replaces any leftover player, sets the data source and
     * enters PREPARING, whose autoAct starts async preparation.
     */
    private void playInternal(File file) {
        MyLog.d(TAG, "playInternal " + "file=" + file.getAbsolutePath());
        if (mIjkMediaPlayer != null) {
            // A player left over from a failed setDataSource is released here, which also sends
            // onPlayerStopped.
            releaseInternal();
        }
        mIjkMediaPlayer = createMediaPlayer();
        try {
            mIjkMediaPlayer.setDataSource(file.getAbsolutePath());
        } catch (Throwable e) {
            MyLog.e(TAG, "play file e=" + e.getMessage());
            // On failure the state stays PLAYER_IDLE and the new player is kept, so the next play
            // releases it before trying again.
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onPlayerError(this, IO_ERROR, 0);
            }
            return;
        }
        setCurStatus(State.PLAYER_PREPARING);
    }

    /**
     * Takes a file or a url, and the file wins when both are given; IDLE passes the url with a
     * null file.
     */
    private void playInternal(String url, File file) {
        MyLog.d(TAG, "playInternal " + "url=" + url + ", file=" + (file == null ? "null" : file.getAbsolutePath()));
        if (mIjkMediaPlayer != null) {
            releaseInternal();
        }
        mIjkMediaPlayer = createMediaPlayer();
        try {
            if (file != null) {
                mIjkMediaPlayer.setDataSource(file.getAbsolutePath());
            } else {
                mIjkMediaPlayer.setDataSource(url);
            }
        } catch (Throwable e) {
            MyLog.e(TAG, "play file e=" + e.getMessage());
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onPlayerError(this, IO_ERROR, 0);
            }
            return;
        }
        setCurStatus(State.PLAYER_PREPARING);
    }

    /**
     * Runs from PREPARING's autoAct; onPrepared later moves the state on.
     */
    private void prepareAsyncInternal() {
        MyLog.d(TAG, "prepareAsyncInternal");
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void resume() {
        mCurrentState.act(Action.ACTION_RESUME, this);
    }

    /**
     * Starts a paused or completed player again and marks it STARTED, the same steps as
     * startInternal.
     */
    private void resumeInternal() {
        MyLog.d(TAG, "resumeInternal");
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.start();
            setCurStatus(State.PLAYER_STARTED);
        }
    }

    /**
     * Called by PREPARED's autoAct once preparation ends, and for ACTION_START.
     */
    private void startInternal() {
        MyLog.d(TAG, "startInternal");
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.start();
            setCurStatus(State.PLAYER_STARTED);
        }
    }

    @Override
    public void pause() {
        mCurrentState.act(Action.ACTION_PAUSE, this);
    }

    private void pauseInternal() {
        MyLog.d(TAG, "pauseInternal");
        if (mIjkMediaPlayer != null) {
            // A failing pause is only logged; the listener is still told and the state still
            // becomes PAUSED.
            try {
                mIjkMediaPlayer.pause();
            } catch (Throwable e) {
                MyLog.d(TAG, "pauseInternal " + "e=" + e.getMessage());
            }
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onPlayerStopped(this);
            }
            setCurStatus(State.PLAYER_PAUSED);
        }
    }

    @Override
    public void stop() {
        mCurrentState.act(Action.ACTION_STOP, this);
    }

    /**
     * After stop, the state accepts only release, another stop or ACTION_PREPARE_ASYNC; resume and
     * seek are dropped in STOPPED.
     */
    private void stopInternal() {
        MyLog.d(TAG, "stopInternal");
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.stop();
            setCurStatus(State.PLAYER_STOPPED);
        }
    }

    @Override
    public void release() {
        mCurrentState.act(Action.ACTION_RELEASE, this);
    }

    /**
     * Tears down the player from any state and always ends in PLAYER_IDLE, so play is accepted
     * again; onPlayerStopped is sent only when a player existed.
     */
    private void releaseInternal() {
        MyLog.d(TAG, "releaseInternal");
        if (mIjkMediaPlayer != null) {
            // stop and reset are only called when the state says the player was prepared. After
            // release the reference is dropped, so no later call reaches the released player.
            if (isVideoPrepared()) {
                mIjkMediaPlayer.stop();
                mIjkMediaPlayer.reset();
            }
            mIjkMediaPlayer.release();
            mIjkMediaPlayer = null;
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onPlayerStopped(this);
            }
        }
        // Runs even with no player, so release from IDLE only sets IDLE again.
        setCurStatus(State.PLAYER_IDLE);
    }

    @Override
    public void seekTo(long time, MediaPlayer.OnSeekCompleteListener listener) {
        // The long is boxed into a Long inside the varargs, which the state unboxes; states that
        // do not handle ACTION_SEEK_TO only log it.
        mCurrentState.act(Action.ACTION_SEEK_TO, this, time, listener);
    }

    private void seekToInternal(long time, final MediaPlayer.OnSeekCompleteListener listener) {
        MyLog.d(TAG, "seekToInternal");
        if (mIjkMediaPlayer != null) {
            if (listener != null) {
                // A one-shot wrapper clears itself before calling the caller's listener, so later
                // seeks without a listener do not call it again; the MediaPlayer argument is null
                // since the callback comes from the Ijk player.
                mIjkMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                        // Skips the callback if the player was released after the seek began.
                        if (mIjkMediaPlayer != null) {
                            mIjkMediaPlayer.setOnSeekCompleteListener(null);
                            listener.onSeekComplete(null);
                        }
                    }
                });
            }
            mIjkMediaPlayer.seekTo(time);
        }
    }

    @Override
    public boolean isPlaying() {
        // False until the player is prepared and again after release, since the reference and the
        // state are both checked before the player is asked.
        return mIjkMediaPlayer != null && isVideoPrepared() && mIjkMediaPlayer.isPlaying();
    }

    private boolean isVideoPaused() {
        return State.PLAYER_PAUSED == mCurrentState;
    }

    private boolean isVideoPreparing() {
        return State.PLAYER_PREPARING == mCurrentState;
    }

    /**
     * True for PREPARED and every later constant (STARTED, PAUSED, STOPPED, COMPLETE) by ordinal,
     * false for IDLE and PREPARING, so reordering the enum changes this result.
     */
    private boolean isVideoPrepared() {
        return State.PLAYER_PREPARED.ordinal() <= mCurrentState.ordinal();
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        // Acts only on a real change; the value is stored for players built later and pushed to a
        // live one.
        if (mAudioEnabled != enabled) {
            mAudioEnabled = enabled;
            if (mIjkMediaPlayer != null) {
                mIjkMediaPlayer.setVolume(mAudioEnabled ? 1.0f : 0.f, mAudioEnabled ? 1.0f : 0.f);
            }
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
        // The flag is stored before this call, so a player created later by createMediaPlayer
        // loops even if the call throws.
        try {
            if (mIjkMediaPlayer != null) {
                mIjkMediaPlayer.setLooping(looping);
            }
        } catch (Throwable throwable) {
            MyLog.e(throwable.getMessage());
        }
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    @Override
    public int getVideoHeight() {
        // Size, position and duration read 0 until the state reaches PREPARED, and again once
        // release returns it to IDLE.
        return isVideoPrepared() && mIjkMediaPlayer != null ? mIjkMediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return isVideoPrepared() && mIjkMediaPlayer != null ? mIjkMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return isVideoPrepared() && mIjkMediaPlayer != null ? mIjkMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return isVideoPrepared() && mIjkMediaPlayer != null ? mIjkMediaPlayer.getDuration() : 0;
    }

    /**
     * 播放器状态
     */
    enum State {
        //对应 Mediaplayer.setDataSource()
        PLAYER_IDLE {
            //准备好资源，PREPARING
            @Override
            final void act(Action action, MyAdVideoPlayer player, Object... params) {
                // IDLE accepts only a data source or release: a File goes to playInternal(File), a
                // String to playInternal(url, null), and anything else is dropped.
                switch (action) {
                    case ACTION_SET_DATA_SOURCE:
                        if (params != null) {
                            if (params[0] instanceof File) {
                                player.playInternal((File) params[0]);
                                break;
                            } else if (params[0] instanceof String) {
                                player.playInternal((String) params[0], null);
                                break;
                            }
                        }
                        break;
                    case ACTION_RELEASE:
                        player.releaseInternal();
                        break;
                    default:
                        MyLog.e(TAG, "please setDataSource first! action=" + action);
                }
            }
        },
        //对应 prepareAsync() 准备中
        PLAYER_PREPARING {
            // While preparing, only release is taken; every other action is only logged until
            // onPrepared moves the state on.
            final void act(Action action, MyAdVideoPlayer player, Object... params) {
                if (action == Action.ACTION_RELEASE) {
                    player.releaseInternal();
                    return;
                }
                MyLog.e(TAG, "now state is Preparing! action=" + action);
            }

            // Entering PREPARING starts async preparation at once.
            final void autoAct(MyAdVideoPlayer player) {
                player.prepareAsyncInternal();
            }
        },
        /**
         * Entering PREPARED starts playback through autoAct; while the state is still here, only
         * seek, stop and release are taken.
         */
        PLAYER_PREPARED {
            @Override
            final void act(Action action, MyAdVideoPlayer player, Object... params) {
                switch (action) {
                    case ACTION_SEEK_TO:
                        // seekTo always supplies two params, time and listener; a null listener is
                        // simply not installed.
                        if (params.length == 2) {
                            player.seekToInternal(ConvertUtils.getLong((Long) params[0]), (MediaPlayer.OnSeekCompleteListener) params[1]);
                            break;
                        }
                        MyLog.e(TAG, "seekTo param length error");
                        break;
                    case ACTION_STOP:
                        player.stopInternal();
                        break;
                    case ACTION_RELEASE:
                        player.releaseInternal();
                        break;
                    default:
                        MyLog.e(TAG, "now state is Prepared! action=" + action);
                }
            }

            @Override
            final void autoAct(MyAdVideoPlayer player) {
                player.startInternal();
            }
        },
        // 对应start
        PLAYER_STARTED {
            @Override
            final void act(Action action, MyAdVideoPlayer player, Object... params) {
                // A started player takes every playback command except a new data source or
                // prepareAsync, which are logged.
                switch (action) {
                    case ACTION_RELEASE:
                        player.releaseInternal();
                        break;
                    case ACTION_PAUSE:
                        player.pauseInternal();
                        break;
                    case ACTION_RESUME:
                        player.resumeInternal();
                        break;
                    case ACTION_START:
                        player.startInternal();
                        break;
                    case ACTION_STOP:
                        player.stopInternal();
                        break;
                    case ACTION_SEEK_TO:
                        if (params.length == 2) {
                            player.seekToInternal(ConvertUtils.getLong((Long) params[0]), (MediaPlayer.OnSeekCompleteListener) params[1]);
                            break;
                        }
                        MyLog.e(TAG, "seekTo param length error");
                        break;
                    default:
                        MyLog.e(TAG, "now state is started! action=" + action);
                }
            }
        },
        // 暂停状态
        PLAYER_PAUSED {
            @Override
            final void act(Action action, MyAdVideoPlayer player, Object... params) {
                // PAUSED accepts the same actions as STARTED; a repeated pause calls pauseInternal
                // again and notifies the listener again.
                switch (action) {
                    case ACTION_RELEASE:
                        player.releaseInternal();
                        break;
                    case ACTION_PAUSE:
                        player.pauseInternal();
                        break;
                    case ACTION_RESUME:
                        player.resumeInternal();
                        break;
                    case ACTION_START:
                        player.startInternal();
                        break;
                    case ACTION_STOP:
                        player.stopInternal();
                        break;
                    case ACTION_SEEK_TO:
                        if (params.length == 2) {
                            player.seekToInternal(ConvertUtils.getLong((Long) params[0]), (MediaPlayer.OnSeekCompleteListener) params[1]);
                            break;
                        }
                        MyLog.e(TAG, "seekTo param length error");
                        break;
                    default:
                        MyLog.e(TAG, "now state is Paused! action=" + action);
                }
            }
        },
        // 停止状态
        PLAYER_STOPPED {
            @Override
            final void act(Action action, MyAdVideoPlayer player, Object... params) {
                // A stopped player can only be released, stopped again or prepared again through
                // PREPARING; there is no direct resume.
                switch (action) {
                    case ACTION_RELEASE:
                        player.releaseInternal();
                        break;
                    case ACTION_STOP:
                        player.stopInternal();
                        break;
                    case ACTION_PREPARE_ASYNC:
                        // Going through setCurStatus runs PREPARING's autoAct, which calls
                        // prepareAsync; onPrepared then starts playback.
                        player.setCurStatus(State.PLAYER_PREPARING);
                        break;
                    default:
                        MyLog.e(TAG, "now state is Stopped! action=" + action);
                }
            }
        },
        // 播放完成
        PLAYER_COMPLETE {
            @Override
            final void act(Action action, MyAdVideoPlayer player, Object... params) {
                // After completion, resume or start calls start on the player again and seek still
                // works; pause is not accepted here.
                switch (action) {
                    case ACTION_RELEASE:
                        player.releaseInternal();
                        break;
                    case ACTION_RESUME:
                        player.resumeInternal();
                        break;
                    case ACTION_START:
                        player.startInternal();
                        break;
                    case ACTION_STOP:
                        player.stopInternal();
                        break;
                    case ACTION_SEEK_TO:
                        if (params.length == 2) {
                            player.seekToInternal(ConvertUtils.getLong((Long) params[0]), (MediaPlayer.OnSeekCompleteListener) params[1]);
                            break;
                        }
                        MyLog.e(TAG, "seekTo param length error");
                        break;
                    default:
                        MyLog.e(TAG, "now state is Complete! action=" + action);
                }
            }
            @Override
            final void autoAct(MyAdVideoPlayer player) {
                // Entering COMPLETE forwards the end of playback to the listener.
                player.completeInternal();
            }

        };

        /**
         * Default for constants that do not override it: every action is ignored.
         */
        void act(Action action, MyAdVideoPlayer player, Object... params) {
        }

        /**
         * Default entry hook, so IDLE, STARTED, PAUSED and STOPPED do nothing on entry.
         */
        void autoAct(MyAdVideoPlayer player) {
        }
    }

    /**
     * Commands for State.act; play maps to ACTION_SET_DATA_SOURCE and the other public commands to
     * the action of the same name.
     */
    enum Action {
        ACTION_SET_DATA_SOURCE,
        ACTION_PREPARE_ASYNC,
        ACTION_SEEK_TO,
        ACTION_START,
        ACTION_RESUME,
        ACTION_PAUSE,
        ACTION_STOP,
        ACTION_RELEASE
    }

    /**
     * Only notifies the listener; the player and the state are left as they are, so the caller
     * decides whether to start again or release.
     */
    private void completeInternal() {
        MyLog.d(TAG, "completeInternal");
        if (mPlayerEventListener != null) {
            mPlayerEventListener.onCompletion(this);
        }
    }

    /**
     * Holds one deferred play request made before the surface existed.
     */
    class PendingAction implements Runnable {

        File file;
        String url;

        public PendingAction(String url, File file) {
            this.file = file;
            this.url = url;
        }

        @Override
        public void run() {
            // The url is tried first; replaying through the public play checks the surface and the
            // state again, so a request that arrives while the state is not IDLE is only logged.
            if (file != null || !TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(url)) {
                    MyAdVideoPlayer.this.play(url);
                    return;
                }
                MyAdVideoPlayer.this.play(file);
                return;
            }

        }
    }

}
