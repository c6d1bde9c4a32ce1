/*
 * Two-row dialog with a call row and a cancel row, both reporting to one caller-supplied click
 * listener that is attached after the dialog is shown and its views found.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class VisitSummaryCompleteHintDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private LinearLayout callLayout, cancelLayout;

	public VisitSummaryCompleteHintDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visitsummaryhint_comple);
		// Full width, with height fitted to the two rows.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		callLayout = (LinearLayout) findViewById(R.id.dialog_call);
		cancelLayout = (LinearLayout) findViewById(R.id.dialog_cancle);
	}

	/**
	 * The listener tells the rows apart by the view passed in, such as by its id.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		callLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
	}

}
