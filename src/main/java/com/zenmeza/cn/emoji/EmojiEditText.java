/*
 * Behaves exactly like EditText. Each constructor only forwards its arguments, so the view can be
 * built in code, inflated from XML, or given a default style.
 */
package com.zenmeza.cn.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** EditText for user text that may hold emoji (drawn by the system emoji font). */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
