/*
 * An EditText that keeps the caret at the end of its text: whenever the selection collapses to a
 * single point, onSelectionChanged moves it to the last position.
 */
package com.rennorel.android.biz.me.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * @description: 光标跳转到文本最后
 */
public class LastInputEditText extends AppCompatEditText {
    public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastInputEditText(Context context) {
        super(context);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a collapsed caret is moved, so a selected range is left alone and the user can
        // still select text.
        if (selStart == selEnd) {
            if (getText() == null) {
                return;
            }
            setSelection(getText().length());
        }
    }
}
