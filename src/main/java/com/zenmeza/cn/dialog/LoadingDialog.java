/*
 * Loading indicator dialog whose window fills the screen in both directions. Its message label is
 * set through setMessage once onCreate has found it.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.zenmeza.cn.R;

/**
 *  加载进度条
 */
public class LoadingDialog extends Dialog {
	
	Context context;
	private TextView messageText;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_load_dialog);
		// Both dimensions use MATCH_PARENT, so the whole window is covered.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		initViews();
	}

	private void initViews() {
		messageText = (TextView)findViewById(R.id.widget_dialog_loading_tv);
	}
	
	/**
	 * Before onCreate, messageText is still null, so this must be called after show().
	 */
	public void setMessage(String msg){
		messageText.setText(msg);
	}
}
