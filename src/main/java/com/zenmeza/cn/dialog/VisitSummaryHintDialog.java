/*
 * Two-row dialog with a call row and a cancel row, wired to one caller-supplied click listener
 * after showing. onCreate inflates the layout at full width and finds both rows.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class VisitSummaryHintDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private LinearLayout callLayout, cancelLayout;

	public VisitSummaryHintDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visitsummaryhint);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		callLayout = (LinearLayout) findViewById(R.id.dialog_call);
		cancelLayout = (LinearLayout) findViewById(R.id.dialog_cancle);
	}

	/**
	 * Needs both row fields filled by initViews; one listener serves both rows and branches on the
	 * clicked view.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		callLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
	}

}
