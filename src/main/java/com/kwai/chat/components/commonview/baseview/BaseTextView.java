/*
 * TextView that reads an optional fakeBoldText attribute, turns off extra font padding, and
 * swallows exceptions from drawing and from setting text. The one- and two-argument constructors
 * chain to the three-argument one with defStyle 0, so the attribute is read in one place.
 */
package com.kwai.chat.components.commonview.baseview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.kwai.chat.components.commonview.CommonViewLogLevelControl;
import com.kwai.chat.components.commonview.R;
import com.kwai.chat.components.mylogger.LogLevelControlManager;
import com.kwai.chat.components.mylogger.MyLog;

public class BaseTextView extends TextView {
    public BaseTextView(Context context) {
        this(context, null);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Fake bold stays off when the attribute is absent, and the attribute array must be
        // recycled once it has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseTextView);
        getPaint().setFakeBoldText(ta.getBoolean(R.styleable.BaseTextView_fakeBoldText, false));
        ta.recycle();

        setIncludeFontPadding(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index errors thrown while drawing are logged when error logging is on for this
        // component, and the app does not crash.
        try {
            super.onDraw(canvas);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (LogLevelControlManager.enableErrorLog(CommonViewLogLevelControl.NAME)) {
                MyLog.e(e);
            }
        } catch (IndexOutOfBoundsException e) {
            if (LogLevelControlManager.enableErrorLog(CommonViewLogLevelControl.NAME)) {
                MyLog.e(e);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Any exception from setting the text is dropped with no logging.
        try {
            super.setText(text, type);
        } catch (Exception e) {
            // 忽略设置文字时的异常
        }
    }
}
