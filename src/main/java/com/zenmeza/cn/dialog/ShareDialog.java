/*
 * Dialog holding seven share-target image buttons that all report to a single caller-supplied
 * click listener. onCreate inflates the layout at full width and initViews looks up every button,
 * so setClickListener works only once the dialog has been shown.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zenmeza.cn.R;

public class ShareDialog extends Dialog {

	private Context context;
	/**
	 * All seven are filled by initViews and stay null before onCreate.
	 */
	private ImageButton messageButton, weixinButton, wechatButton, qqButton, sinaWeiboButton, tencentWeiboButton, qzoneButton;
	private View.OnClickListener clickListener;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_dialog);
		// Full width, with height wrapped to the buttons.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		messageButton = (ImageButton) findViewById(R.id.ib_message);
		weixinButton = (ImageButton) findViewById(R.id.ib_weixin);
		wechatButton = (ImageButton) findViewById(R.id.ib_wechat);
		qqButton = (ImageButton) findViewById(R.id.ib_qq);
		sinaWeiboButton = (ImageButton) findViewById(R.id.ib_sinaweibo);
		tencentWeiboButton = (ImageButton) findViewById(R.id.ib_tencentweibo);
		qzoneButton = (ImageButton) findViewById(R.id.ib_qzone);
	}

	/**
	 * Every button gets the same listener, which must branch on the clicked view's id to pick the
	 * share target.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		messageButton.setOnClickListener(this.clickListener);
		weixinButton.setOnClickListener(this.clickListener);
		wechatButton.setOnClickListener(this.clickListener);
		qqButton.setOnClickListener(this.clickListener);
		sinaWeiboButton.setOnClickListener(this.clickListener);
		tencentWeiboButton.setOnClickListener(this.clickListener);
		qzoneButton.setOnClickListener(this.clickListener);
	}

}
