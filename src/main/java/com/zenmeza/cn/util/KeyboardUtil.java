package com.zenmeza.cn.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 通用键盘控制类
 */
public class KeyboardUtil{

	private static KeyboardUtil instance;

	private KeyboardUtil(){
		
	}

	/**
	 * The instance holds no state.
	 */
	public static KeyboardUtil getInstance() {
	    if (instance == null) {
	        instance = new KeyboardUtil();
	    }
	    return instance;
	}
	
	/**
	 * 弹出键盘
	 */
	public void showSoftInput(Context c){
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		//得到InputMethodManager的实例  
		imm.toggleSoftInput(0,   
		    InputMethodManager.HIDE_NOT_ALWAYS);   		  		
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput(Context c){
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// c must be an Activity; another context fails the cast. Without a focused view
		// nothing is hidden.
		View focus = ((Activity) c).getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}	
}
