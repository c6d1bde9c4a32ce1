/*
 * Shows a two-option sheet with a cancel row, its labels and layout chosen once in onCreate from
 * the type string given at construction. All three rows share one click listener supplied through
 * setClickListener, which needs show() or create() first.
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

public class UserHeadDialog extends Dialog {

	private Context context;
	private LinearLayout cameraLayout;
	private LinearLayout photoLayout;
	private LinearLayout cancelLayout;

	private String type;

	private TextView firstTextView, secondTextView;

	private View.OnClickListener clickListener;

	public UserHeadDialog(Context context, int theme, String type) {
		super(context, theme);
		this.context = context;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_user_head_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		cameraLayout = (LinearLayout) findViewById(R.id.contact_dialog_camera);
		photoLayout = (LinearLayout) findViewById(R.id.contact_dialog_photo);
		cancelLayout = (LinearLayout) findViewById(R.id.contact_dialog_cancel);

		firstTextView = (TextView) findViewById(R.id.user_head_text1);
		secondTextView = (TextView) findViewById(R.id.user_head_text3);
		// type must not be null, since equals is called on it; "head", "dolog", "sex" and "sortBy"
		// each set the labels, and any other value keeps the layout's own text.
		if (type.equals("head")) {
			firstTextView.setText("拍照");
			secondTextView.setText("相册");
		} else if (type.equals("dolog")) {
			cameraLayout
					.setBackgroundResource(R.drawable.dialog_frame_round_bg);
			photoLayout.setVisibility(View.GONE);
			firstTextView.setText("确定退出？");
		} else if (type.equals("sex")) {
			firstTextView.setText("男");
			secondTextView.setText("女");
		} else if ("sortBy".equals(type)) {
			firstTextView.setText(R.string.near);
			secondTextView.setText(R.string.rate);
		}
	}

	public void setClickListener(View.OnClickListener clickL) {
		clickListener = clickL;
		cameraLayout.setOnClickListener(clickListener);
		photoLayout.setOnClickListener(clickListener);
		cancelLayout.setOnClickListener(clickListener);
	}

}
