/*
 * Draws a loading bar whose width follows a progress value from 0 to PROCESS_MAX, moved by one
 * ValueAnimator at a time. start crawls slowly toward 750 and then on to 950, setRatio moves fast
 * toward real progress but never back, toMax jumps to 1000 and reset jumps to 0. Each move starts
 * from the current value and replaces the running animator, and every frame sets the bar's width
 * and reports the value to the listener.
 */
package com.kwai.experience.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.DisplayUtils;

public class GamePlayerTrackProcessBar extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener
{
    /**
     * Durations in milliseconds passed to animeTo; a larger value makes a slower move.
     */
    public static final long SLOW_SPEED = 5000;
    public static final long FAST_SPEED = 500;
    public static final long NORMAL_SPEED = SLOW_SPEED;
    public static final int PROCESS_MAX = 1000;
    /**
     * With PROCESS_MAX at 1000, these come to 750 and 950, the two stops of the fake crawl.
     */
    public static final int FAKE_LOADING_MIN = PROCESS_MAX * 75 / 100;
    public static final int FAKE_LOADING_MAX = PROCESS_MAX * 95 / 100;

    /**
     * Computed once, when the class loads, from GlobalData.app(); the pixel values do not follow
     * later density changes.
     */
    private static final int BAR_PADDING = DisplayUtils.dip2px(GlobalData.app(), 15);
    private static final int BAR_MIN_W = DisplayUtils.dip2px(GlobalData.app(), 60);

    private View mProcessBar;

    private ValueAnimator mAnime;

    private int mMaxW = BAR_MIN_W;

    /**
     * Current progress from 0 to PROCESS_MAX; only animation frames change it.
     */
    private int process = 0;

    public GamePlayerTrackProcessBar(Context context)
    {
        this(context, null);
    }

    public GamePlayerTrackProcessBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GamePlayerTrackProcessBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this view; mProcessBar is the child whose width gets set.
        inflate(context, R.layout.view_game_process_v2, this);
        mProcessBar = findViewById(R.id.p_bar);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The shift doubles the padding for both sides, e.g. width 400 px and padding 45 px leave
        // 310 px.
        mMaxW = getWidth() - (BAR_PADDING << 1);
        // The bar never gets narrower than BAR_MIN_W, even when the view is smaller. Before the
        // first layout mMaxW also holds this minimum.
        if (mMaxW < BAR_MIN_W)
            mMaxW = BAR_MIN_W;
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
            // After any move ends, a value below 750 crawls to 750 over 5 s, a value below 950
            // crawls on to 950 over 5 s, and from 950 up nothing follows. For example,
            // setRatio(0.5) ends at 500, and then 500 to 750 and 750 to 950 each take 5 s.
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
        // Unlike the canvas variant, this goes through the animator, so processListener receives
        // 1000. The end listener starts nothing at this value.
        animeTo(PROCESS_MAX, 0);
    }

    public void setRatio(float ratio)
    {
        // Rounds to the nearest step: a ratio of 0.4567 gives 456.7, plus 0.5 makes 457.2, which
        // is cut to 457. The next two lines clamp the result to 0 through 1000.
        int targetProcess = (int) (1.0f * PROCESS_MAX * ratio + 0.5f);
        targetProcess = targetProcess < 0 ? 0 : targetProcess;
        targetProcess = targetProcess > PROCESS_MAX ? PROCESS_MAX : targetProcess;
        // A ratio at or behind the current progress is ignored, so a crawl already past it keeps
        // running.
        if (targetProcess > process)
            animeTo(targetProcess, FAST_SPEED);
    }

    public void reset()
    {
        // A zero-length run to 0. The end listener then restarts the slow crawl toward
        // FAKE_LOADING_MIN.
        animeTo(0, 0);
    }

    private void releaseAnime()
    {

        if (mAnime != null)
        {
            mAnime.pause();
            // Listeners are removed first, so end() cannot trigger the chaining in mAnimeListener.
            mAnime.removeAllListeners();
            mAnime.removeAllUpdateListeners();
            // With the update listener gone, end() leaves process at the last frame's value
            // instead of the old target, so the next move starts where the bar is drawn.
            mAnime.end();
        }
        mAnime = null;
    }

    private void animeTo(int targetProcess, long duration)
    {

        releaseAnime();
        // Starting from process keeps the bar continuous when one move replaces another. Calls
        // must come from the UI thread, since frames change the view's layout params.
        mAnime = ValueAnimator.ofInt(process, targetProcess).setDuration(duration);
        mAnime.addUpdateListener(this);
        mAnime.addListener(mAnimeListener);
        mAnime.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        process = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams lp = mProcessBar.getLayoutParams();
        // Width goes from BAR_MIN_W at 0 to mMaxW at PROCESS_MAX, e.g. min 180, max 900 and process
        // 500 give 540.
        lp.width = BAR_MIN_W + process * (mMaxW - BAR_MIN_W) / PROCESS_MAX;
        // Changing the width in the existing layout params does not lay the view out again;
        // requestLayout does.
        mProcessBar.requestLayout();
        // The listener gets the value of every frame, not only the end of each move.
        if (processListener != null)
            processListener.onProcess(process);
    }
}
