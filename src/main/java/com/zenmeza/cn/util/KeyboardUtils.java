/*
 * Gives an EditText focus, including touch-mode focus, then forces the soft keyboard open through
 * InputMethodManager.toggleSoftInput with SHOW_FORCED. Because the call toggles, a keyboard that
 * is already shown may be hidden instead.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 管理软键盘的工具类
 * @ClassName: KeyboardUtils
 * @Description: 管理软键盘的工具类
 */

public class KeyboardUtils {
	public static void showKeyboard(EditText editText) {  
        editText.setFocusable(true);  
        editText.requestFocus();  
        editText.requestFocusFromTouch();  
          
        InputMethodManager inputManager =  
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);  
	}
}
