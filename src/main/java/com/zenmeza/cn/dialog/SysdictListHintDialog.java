/*
 * Dialog with edit, delete and cancel rows reporting to one click listener. hideDelete and
 * showDelete toggle only the delete row, found again by id, so call them after the dialog is
 * shown.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class SysdictListHintDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private LinearLayout editLayout, deleteLayout, cancelLayout;

	public SysdictListHintDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settingsysdictlisthint);
		// Full width; the height follows however many rows are visible.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		editLayout = (LinearLayout) findViewById(R.id.dialog_edit);
		deleteLayout = (LinearLayout) findViewById(R.id.dialog_delete);
		cancelLayout = (LinearLayout) findViewById(R.id.dialog_cancle);
	}

	/**
	 * Each call swaps the listener on all three rows at once.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		editLayout.setOnClickListener(this.clickListener);
		deleteLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
	}

	/**
	 * GONE removes the row from layout, so the dialog shrinks instead of leaving a blank gap.
	 */
	public void hideDelete() {
		findViewById(R.id.dialog_delete).setVisibility(View.GONE);
	}

	public void showDelete() {
		findViewById(R.id.dialog_delete).setVisibility(View.VISIBLE);
	}

}
