/*
 * Offers contact actions for one person in a full-width dialog: four action rows and a cancel row
 * share a single click listener, and setPhone puts the number into the call and message labels.
 * Both setters use views found in onCreate, so they must follow show() or create().
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

/**
 * @Description:联系人选择框
 */
public class ContactDialog2 extends Dialog {

	private Context context;
	private LinearLayout wechatLayout, trendLayout, callLayout, messageLayout,
			cancelLayout;

	private TextView callTextView, messageTextView;

	private View.OnClickListener clickListener;

	public ContactDialog2(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_contact_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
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
	 * Only the five LinearLayout rows receive the listener, not the two label TextViews, so the
	 * listener identifies the action from the row it is handed.
	 */
	public void setClickListener(View.OnClickListener clickL) {
		clickListener = clickL;
		wechatLayout.setOnClickListener(clickListener);
		trendLayout.setOnClickListener(clickListener);
		messageLayout.setOnClickListener(clickListener);
		callLayout.setOnClickListener(clickListener);
		cancelLayout.setOnClickListener(clickListener);
	}

	/**
	 * 
	 * @Description:设置显示号码
	 */
	public void setPhone(String phone) {
		// The number is wrapped in parentheses after a fixed prefix, so for phone "12345" both
		// labels end in "(12345)"; a null phone gives "(null)" through string concatenation.
		callTextView.setText("拨打电话(" + phone + ")");
		messageTextView.setText("发送短信(" + phone + ")");
	}

}
