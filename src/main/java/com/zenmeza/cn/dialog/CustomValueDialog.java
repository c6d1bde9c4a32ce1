/*
 * Presents ten value rows in a full-width dialog built from the layout_customaddthint layout, all
 * routed to one click listener the caller sets. onCreate must run first, through show() or
 * create(), because setClickListener dereferences every row. The listener receives no index, so it
 * identifies the chosen value from the clicked view, for example by comparing its id with
 * R.id.dialog_custom_value1 through R.id.dialog_custom_value10.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.zenmeza.cn.R;

/**
 * @Description:选择自定义类型选值Dialog
 */

public class CustomValueDialog extends Dialog {

	private Context context;

	private RelativeLayout valueLayout1, valueLayout2, valueLayout3,
			valueLayout4, valueLayout5, valueLayout6, valueLayout7,
			valueLayout8, valueLayout9, valueLayout10;

	private View.OnClickListener clickListener;

	public CustomValueDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_customaddthint);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	/**
	 * Each row is a RelativeLayout looked up by its numbered id; an id missing from the layout
	 * would leave that field null and make setClickListener fail.
	 */
	private void initViews() {
		valueLayout1 = (RelativeLayout) findViewById(R.id.dialog_custom_value1);
		valueLayout2 = (RelativeLayout) findViewById(R.id.dialog_custom_value2);
		valueLayout3 = (RelativeLayout) findViewById(R.id.dialog_custom_value3);
		valueLayout4 = (RelativeLayout) findViewById(R.id.dialog_custom_value4);
		valueLayout5 = (RelativeLayout) findViewById(R.id.dialog_custom_value5);
		valueLayout6 = (RelativeLayout) findViewById(R.id.dialog_custom_value6);
		valueLayout7 = (RelativeLayout) findViewById(R.id.dialog_custom_value7);
		valueLayout8 = (RelativeLayout) findViewById(R.id.dialog_custom_value8);
		valueLayout9 = (RelativeLayout) findViewById(R.id.dialog_custom_value9);
		valueLayout10 = (RelativeLayout) findViewById(R.id.dialog_custom_value10);

	}

	/**
	 * One listener serves all ten rows, so a tap on the third row calls onClick with the view for
	 * dialog_custom_value3.
	 */
	public void setClickListener(View.OnClickListener clickL) {
		clickListener = clickL;

		valueLayout1.setOnClickListener(clickListener);
		valueLayout2.setOnClickListener(clickListener);
		valueLayout3.setOnClickListener(clickListener);
		valueLayout4.setOnClickListener(clickListener);
		valueLayout5.setOnClickListener(clickListener);
		valueLayout6.setOnClickListener(clickListener);
		valueLayout7.setOnClickListener(clickListener);
		valueLayout8.setOnClickListener(clickListener);
		valueLayout9.setOnClickListener(clickListener);
		valueLayout10.setOnClickListener(clickListener);
	}
}
