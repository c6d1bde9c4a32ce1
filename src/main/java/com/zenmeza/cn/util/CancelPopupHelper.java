/*
 * Inflates the given layout into a full-screen PopupWindow and listens for taps on the Button with
 * id cancle inside it. A tap on that button shows the soft keyboard through KeyboardUtil, makes
 * the stored parent view visible again, and dismisses the popup. The layout must contain that
 * Button, or the constructor's lookup, cast or listener call throws.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenmeza.cn.R;

/**
 * 
 * @Description: PopupWindow的辅助类，点击取消按钮时关闭弹窗
 */

public class CancelPopupHelper implements OnClickListener {
	private PopupWindow popupWindow = null;
	private View contentView;
	private Context context = null;
	
	private int layoutId = 1; 
	
    private Button cancelButton = null;
    private View parentView = null ;
	
	public CancelPopupHelper(Context context, int layoutId, View parentView) {
		this.context = context;
		this.layoutId = layoutId;
		this.parentView = parentView;
		
		contentView = LayoutInflater.from(this.context)
				.inflate(this.layoutId, null);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		cancelButton = (Button)contentView.findViewById(R.id.cancle);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The identity test is needed because this same object is the listener, and it is
		// registered only on cancelButton.
		if(v ==cancelButton){
	     	 KeyboardUtil.getInstance().showSoftInput(context);
	     	 parentView.setVisibility(View.VISIBLE);
			 popupWindow.setFocusable(false);
			 popupWindow.dismiss();
		}
	}
}
