/*
 * Overlay shown while the game page loads. It inflates a layout holding a
 * GamePlayerTrackProcessBar and a hint text, starts the bar at once, and swaps the hint at most
 * every three seconds as the bar reports progress. GamePlayerActivity drives it through setRatio
 * and resetProcess.
 */
package com.kwai.experience.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GamePlayerLoadingView extends RelativeLayout {

    /**
     * Initialized with the instance, after the RelativeLayout constructor and before init runs, so
     * getResources already works here.
     */
    private String[] hints = {
            getResources().getString(R.string.loading_hint_liveshow_1),
            getResources().getString(R.string.loading_hint_liveshow_2),
            getResources().getString(R.string.loading_hint_liveshow_3),
            getResources().getString(R.string.loading_hint_liveshow_4),
            getResources().getString(R.string.loading_hint_liveshow_5),
            getResources().getString(R.string.loading_hint_liveshow_6),
            getResources().getString(R.string.loading_hint_liveshow_7),
            getResources().getString(R.string.loading_hint_liveshow_8),
            getResources().getString(R.string.loading_hint_liveshow_9),
            getResources().getString(R.string.loading_hint_liveshow_10),
            getResources().getString(R.string.loading_hint_liveshow_11),
    };


    private GamePlayerTrackProcessBar mProcessBar;

    private TextView mLoadingHint;

    /**
     * Time of the last hint change; starting at 0 makes the first progress callback pick a hint at
     * once.
     */
    private long lastTs = 0;

    public GamePlayerLoadingView(Context context) {
        this(context, null);
    }

    public GamePlayerLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GamePlayerLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        inflate(context, R.layout.view_game_loading, this);
        mLoadingHint = findViewById(R.id.loading_hint);
        mProcessBar = findViewById(R.id.process_bar);

        mProcessBar.start();

        mProcessBar.setProcessListener(new IProcessChanageListener() {
            @Override
            public void onProcess(final int process) {
                // abs also covers a clock that moved backwards. Math.random()*100 truncates to 0
                // to 99, and modulo 11 gives an index from 0 to 10, so a draw of 47 picks index 3.
                if ( Math.abs(lastTs - System.currentTimeMillis()) > 3000) {
                    lastTs = System.currentTimeMillis();
                    mLoadingHint.setText(hints[(int) (Math.random()*100) % hints.length]);
                }
            }
        });
    }

    /**
     * Ratios below 1 go to the bar unchanged; 1 or more calls toMax instead.
     */
    public void setRatio(float ratio) {
        if (ratio < 1f){
            mProcessBar.setRatio(ratio);
        }else {
            mProcessBar.toMax();
        }
    }

    public void resetProcess() {
        mProcessBar.reset();
    }



    public interface IProcessChanageListener {
        void onProcess(int process);
    }
}
