/*
 * Shows a full-width sheet of seven tappable rows, and all their taps go to one caller-supplied
 * listener. The rows are looked up in onCreate, so setButtonClickListener works only after the
 * dialog has been shown or created; before that every row field is null.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenmeza.cn.R;

public class ScheduleAddHintDialog extends Dialog {
	private Context context;
	private RelativeLayout customLayout1;
	private RelativeLayout customLayout2;
	private RelativeLayout customLayout3;
	private RelativeLayout customLayout4;
	private RelativeLayout customLayout5;
	private RelativeLayout customLayout6;
	private RelativeLayout customLayout7;

	private View.OnClickListener onClickListener;

	public ScheduleAddHintDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scheduleaddthint);
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT, giving full width and a height fitted to the
		// rows.
		getWindow().setLayout(-1, -2);
		initViews();
	}

	private void initViews() {
		customLayout1 = (RelativeLayout) findViewById(R.id.dialog_custom_value1);
		customLayout2 = (RelativeLayout) findViewById(R.id.dialog_custom_value2);
		customLayout3 = (RelativeLayout) findViewById(R.id.dialog_custom_value3);
		customLayout4 = (RelativeLayout) findViewById(R.id.dialog_custom_value4);
		customLayout5 = (RelativeLayout) findViewById(R.id.dialog_custom_value5);
		customLayout6 = (RelativeLayout) findViewById(R.id.dialog_custom_value6);
		customLayout7 = (RelativeLayout) findViewById(R.id.dialog_custom_value7);
	}

	/**
	 * Every row gets the same listener, so it must tell the rows apart by view id. Calling this
	 * again replaces the listener on all seven.
	 */
	public void setButtonClickListener(View.OnClickListener clickListener) {
		this.onClickListener = clickListener;
		customLayout1.setOnClickListener(onClickListener);
		customLayout2.setOnClickListener(onClickListener);
		customLayout3.setOnClickListener(onClickListener);
		customLayout4.setOnClickListener(onClickListener);
		customLayout5.setOnClickListener(onClickListener);
		customLayout6.setOnClickListener(onClickListener);
		customLayout7.setOnClickListener(onClickListener);
	}
}
