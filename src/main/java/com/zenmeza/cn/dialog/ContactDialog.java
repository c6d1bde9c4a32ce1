/*
 * Shows a full-width contact action sheet with five tappable rows, sends every tap to one
 * caller-supplied click listener and puts a phone number into two of the row labels. The views are
 * looked up in onCreate, so both setters work only after the dialog has been shown or created.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class ContactDialog extends Dialog {


	private Context context;
	private LinearLayout wechatLayout;
	private LinearLayout trendLayout;
	private LinearLayout callLayout;
	private LinearLayout messageLayout;
	private LinearLayout cancelLayout;

	private TextView callTextView;
	private TextView messageTextView;

	private View.OnClickListener onClickListener;

	public ContactDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rangeperson_dialog);
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the sheet spans the screen width and its
		// height fits the content.
		getWindow().setLayout(-1,-2);
		initViews();
	}

	private void initViews() {
		wechatLayout = (LinearLayout) findViewById(R.id.contact_dialog_wechat);
		trendLayout = (LinearLayout) findViewById(R.id.contact_dialog_user_trend);
		callLayout = (LinearLayout) findViewById(R.id.contact_dialog_call);
		messageLayout = (LinearLayout) findViewById(R.id.contact_dialog_message);
		cancelLayout = (LinearLayout) findViewById(R.id.contact_dialog_cancel);

		callTextView = (TextView) findViewById(R.id.contact_dialog_call_tv);
		messageTextView = (TextView) findViewById(R.id.contact_dialog_message_tv);
	}

	/**
	 * All five rows get the same listener, so it must tell them apart by view id. Calling this
	 * again replaces the listener on every row.
	 */
	public void setButtonClickListener(View.OnClickListener clickListener) {
		this.onClickListener = clickListener;
		wechatLayout.setOnClickListener(onClickListener);
		trendLayout.setOnClickListener(onClickListener);
		messageLayout.setOnClickListener(onClickListener);
		callLayout.setOnClickListener(onClickListener);
		cancelLayout.setOnClickListener(onClickListener);
	}

	/**
	 * Only the call and message labels change. A null number is concatenated as the text null.
	 */
	public void setPhoneNumber(String phoneNumber) {
		callTextView.setText("拨打电话(" + phoneNumber + ")");
		messageTextView.setText("发送短信(" + phoneNumber + ")");
	}
}
