package com.zenmeza.cn.util;

import android.app.Activity;
import android.content.Context;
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
		// c must be an Activity with a focused view; another context fails the cast and no focus
		// gives a NullPointerException.
		imm.hideSoftInputFromWindow(((Activity) c).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}	
}
