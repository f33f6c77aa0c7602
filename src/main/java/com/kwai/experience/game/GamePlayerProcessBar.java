/*
 * Draws a loading bar as a translucent rounded background with a gradient fill whose width is
 * process out of PROCESS_MAX. Progress changes through one ValueAnimator, which animeTo replaces
 * on each call; every frame updates process, notifies the listener and redraws. start() begins a
 * slow fake climb to FAKE_LOADING_MIN, and the end listener chains a second climb to
 * FAKE_LOADING_MAX. setRatio moves quickly toward real progress but never backwards, and toMax
 * cancels the animation and fills the bar.
 */
package com.kwai.experience.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.annotations.Nullable;

public class GamePlayerProcessBar extends View implements ValueAnimator.AnimatorUpdateListener
{
    public static final long SLOW_SPEED = 5000;
    public static final long FAST_SPEED = 500;
    public static final long NORMAL_SPEED = SLOW_SPEED;
    public static final int COLOR_L = 0XFFE73E9C;
    public static final int COLOR_R = 0XFFFFE783;
    public static final int COLOR_BG = 0XA42C3347;
    public static final int PROCESS_MAX = 1000;
    /**
     * These are 750 and 950, the two stops of the fake climb.
     */
    public static final int FAKE_LOADING_MIN = PROCESS_MAX * 75 / 100;
    public static final int FAKE_LOADING_MAX = PROCESS_MAX * 95 / 100;


    private Paint mPaint;
    private RectF mRectF = new RectF();
    private RectF mRectRatio = new RectF();

    private Shader mShader;
    private ValueAnimator mAnime;

    private int process = 0;

    public GamePlayerProcessBar(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GamePlayerProcessBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        mRectF.left = 0;
        mRectF.right = getWidth();
        mRectF.top = 0;
        mRectF.bottom = getHeight();
        // The gradient is rebuilt on each layout so it spans the current full width, and a partial
        // fill shows only its left colours.
        mShader = new LinearGradient(mRectF.left, mRectF.height() / 2, mRectF.right, mRectF.height() / 2, new int[]{COLOR_L, COLOR_R}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        mPaint.setColor(COLOR_BG);
        canvas.drawRoundRect(mRectF, 10, 10, mPaint);
        mPaint.setShader(mShader);
        mRectRatio.set(mRectF);
        // The fill width scales with process: a width of 300 and a process of 750 give right =
        // 225.
        mRectRatio.right = mRectF.left + mRectF.width() * process / PROCESS_MAX;
        canvas.drawRoundRect(mRectRatio, 10, 10, mPaint);
        // The shader is cleared so the next frame's background uses its plain colour.
        mPaint.setShader(null);
    }

    private GamePlayerLoadingView.IProcessChanageListener processListener;

    public void setProcessListener(GamePlayerLoadingView.IProcessChanageListener processListener)
    {
        this.processListener = processListener;
    }

    private AnimatorListenerAdapter mAnimeListener = new AnimatorListenerAdapter()
    {
        @Override
        public void onAnimationEnd(Animator animation)
        {
            super.onAnimationEnd(animation);
            // This also runs after setRatio's fast animations, so the bar resumes creeping; at 950
            // or more it stays put.
            if (process < FAKE_LOADING_MIN)
                animeTo(FAKE_LOADING_MIN, SLOW_SPEED);
            else if (process < FAKE_LOADING_MAX)
                animeTo(FAKE_LOADING_MAX, SLOW_SPEED);
        }
    };

    public void start()
    {
        animeTo(FAKE_LOADING_MIN, SLOW_SPEED);
    }

    public void toMax()
    {
        releaseAnime();
        process = PROCESS_MAX;
        invalidate();
    }

    public void setRatio(float ratio)
    {
        // The value is rounded to the nearest step and then clamped, so a ratio of 0.4 gives
        // 400.5, truncated to 400.
        int targetProcess = (int) (1.0f * PROCESS_MAX * ratio + 0.5f);
        targetProcess = targetProcess < 0 ? 0 : targetProcess;
        targetProcess = targetProcess > PROCESS_MAX ? PROCESS_MAX : targetProcess;
        if (targetProcess > process)
            animeTo(targetProcess, FAST_SPEED);
    }

    public void reset()
    {
        animeTo(0, 0);
    }

    private void releaseAnime()
    {

        if (mAnime != null)
        {
            // Listeners are removed before end(), because end() jumps to the final value and fires
            // onAnimationEnd, which would snap process to the old target and start another climb.
            mAnime.pause();
            mAnime.removeAllListeners();
            mAnime.removeAllUpdateListeners();
            mAnime.end();
        }
        mAnime = null;
    }

    private void animeTo(int targetProcess, long duration)
    {

        releaseAnime();
        mAnime = ValueAnimator.ofInt(process, targetProcess).setDuration(duration);
        mAnime.addUpdateListener(this);
        mAnime.addListener(mAnimeListener);
        mAnime.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        process = (int) valueAnimator.getAnimatedValue();
        if (processListener != null)
            processListener.onProcess(process);
        postInvalidate();
    }
}
