/*
 * A text switcher that cycles a list of single-line titles vertically in an endless loop. init
 * makes the view its own factory, so makeView builds the two child text views. setTextList loads
 * the titles and shows the first without animation. startAutoScroll then drives a handler that
 * advances one title every stillTime milliseconds, and stopAutoScroll or detaching from the window
 * removes its pending messages.
 */
package com.kwai.chat.components.commonview.textview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.kwai.chat.components.commonview.R;

import java.util.ArrayList;

/**
 * @类别: 自定义控件 用于显示垂直方向无限循环的文本
 */
public class VerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final int FLAG_START_AUTO_SCROLL = 0;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 字体
     */
    private float textSize = 11;

    /**
     * 上下左右的填充距离
     */
    private int padding = 0;

    private int textColor = Color.WHITE;

    /**
     * 文字滚动的静止时间
     */
    private int stillTime = 2500;

    private ArrayList<String> textList;
    /**
     * Stays -1 until a list is set; setTextList and startAutoScroll both reset it to 0.
     */
    private int currentIndex = -1;

    private Handler handler;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public VerticalTextView(Context context) {
        this(context, null);
    }

    private void init() {

        textList = new ArrayList<>();

        // Only when the switcher does not already hold exactly two children are they cleared and
        // rebuilt through makeView.
        if (getChildCount() != 2) {
            removeAllViews();
            // 设置View生成器为本身
            setFactory(this);
        }
    }

    /**
     * makeView reads these fields when it builds a child, so they shape only views built after
     * this call.
     */
    public void setText(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
    }

    public void setTextStillTime(int time) {
        stillTime = time;
    }

    /**
     * titles must hold at least one entry, since the first is read directly. Animations are
     * removed while it is placed so it appears at once; the slide animations are then restored for
     * later changes.
     */
    public void setTextList(ArrayList<String> titles) {

        setInAnimation(null);
        setOutAnimation(null);

        textList.clear();
        textList.addAll(titles);
        ((TextView) (getChildAt(0))).setText(titles.get(0));
        setDisplayedChild(0);
        setInAnimation(context, R.anim.subject_bottom_in);
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.subject_top_out));
        currentIndex = 0;
    }

    public void startAutoScroll() {
        clearAnimation();
        currentIndex = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Earlier messages are dropped above, so only one loop runs. The handler binds to the
        // calling thread's looper, and the first message has no delay, so the second title shows
        // at once.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FLAG_START_AUTO_SCROLL:
                        // Each message moves on one item and reschedules the next. With 3 titles
                        // it shows items 1, 2, 0, 1 and so on.
                        if (textList.size() > 0) {
                            currentIndex = (currentIndex + 1) % textList.size();
                            // The next step is queued before the text changes, which keeps the
                            // pace. An empty list requeues nothing, so the loop stops.
                            handler.sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, stillTime);
                            setText(textList.get(currentIndex));
                        }
                        break;
                }
            }
        };
        handler.sendEmptyMessage(FLAG_START_AUTO_SCROLL);
    }

    public void stopAutoScroll() {
        clearAnimation();
        if (null != handler)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * 生成每个View
     */
    @Override
    public View makeView() {

        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(textColor);
        tv.setTextSize(textSize);
        return tv;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
