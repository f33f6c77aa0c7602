/*
 * Keeps an EditText within a maximum length by trimming its text from inside a text watcher, and
 * clamps selection requests to the current text. setMaxLength installs the watcher. When a change
 * pushes the length past max, the watcher rebuilds the string without the surplus characters
 * before the cursor, then resets the text and the cursor, and then notifies the optional listener.
 */
package com.kwai.chat.components.commonview.baseview;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class BaseEditText extends EditText {
    /**
     * 不能再输入时的监听器
     */
    public interface OnCouldNotInputListener {
        void OnCouldNotInput(BaseEditText editText, int maxLength);
    }

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 限定输入最大长度
     *
     * @param max      最大长度
     * @param listener 不能再输入的监听器，可以为 null
     */
    public void setMaxLength(final int max, final OnCouldNotInputListener listener) {
        // Each call adds a further watcher, and watchers added by earlier calls stay active.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable text = getText();
                if (text == null) {
                    return;
                }

                int length = text.length();
                if (length > max) {
                    int selEndIndex = Selection.getSelectionEnd(text);
                    String str = text.toString();
                    // pre 是截取到光标位置之前的字符串, 光标前还可以输入多少个字符
                    int pre = 0;
                    // Drops the length - max characters just before the cursor, which are normally
                    // the new input. Example: max 5, "abcde" with the cursor at 2; pasting "xy"
                    // gives "abxycde", length 7, cursor 4; pre = 5 + 4 - 7 = 2, after = 3, so the
                    // result is "ab" + "cde" with the cursor at 2.
                    if (selEndIndex + max - length > 0) {
                        pre = max + selEndIndex - length;
                    }
                    // after 是截取到光标到末尾剩余字符串的长度
                    int after = max - pre;
                    // 拼接新的字符串，这个新的字符串包括光标前的字符串和光标后的字符串
                    String newStr = str.substring(0, pre);
                    if (after != 0) {
                        newStr += str.substring(selEndIndex, selEndIndex + after);
                    }

                    // 设置新的text field内容
                    setText(newStr);
                    // setText runs this watcher again, but the new length equals max, so the
                    // length check ends the recursion.
                    text = getText();
                    // 把光标重置到最新的位置，即包含原光标前的字符串和新输入的字符串长度后的位置
                    Selection.setSelection(text, pre);

                    if (listener != null) {
                        listener.OnCouldNotInput(BaseEditText.this, max);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void setSelection(int index) {
        // An index past the end is clamped to the length, so 10 on 4 characters becomes 4.
        Editable text = getText();
        if (text == null || index <= length()) {
            super.setSelection(index);
        } else {
            super.setSelection(length());
        }
    }
}
