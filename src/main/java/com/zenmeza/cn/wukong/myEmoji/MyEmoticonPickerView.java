/*
 * A LinearLayout that inflates the send_msg_tool layout into itself and hands the inflated view to
 * an EmoticonPicker. Callers register a face-select listener on this view, which forwards it to
 * the picker.
 */
package com.zenmeza.cn.wukong.myEmoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class MyEmoticonPickerView extends LinearLayout  {

	private EmoticonPicker picker;
	private Context context;

	public MyEmoticonPickerView(Context context) {
		super(context);
		initView(context);
	}

	public MyEmoticonPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(11) 
	public MyEmoticonPickerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * All three constructors end here. The layout is inflated with this view as its root, so it is
	 * attached directly. The picker is created only once.
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.send_msg_tool, this);
		if (picker == null) {
			picker = new EmoticonPicker(context,view);
		}
	}
	

	/**
	 * Forwards the listener to the picker. The call does nothing if no picker exists, but initView
	 * always creates one during construction.
	 */
	public void setOnFacePprateListener(EmoticonPicker.OnFaceSelectListener listener){
		if (picker!=null) {
			picker.setOnFaceSelectListener(listener);
		}
	}


}
