/*
 * Dialog with two option rows and a cancel row sharing one listener. showSingleOption hides the
 * second row and gives the first a new background. All methods rely on the views found in
 * onCreate.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

public class VisitSummaryDialog extends Dialog {

	private Context context;
	private View.OnClickListener clickListener;
	private LinearLayout firstOptionLayout, secondOptionLayout, cancelLayout;

	public VisitSummaryDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visitsummarydialog);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		// firstOptionLayout is the ll_pz row and secondOptionLayout the ll_xc row;
		// showSingleOption hides the ll_xc one.
		firstOptionLayout = (LinearLayout) findViewById(R.id.ll_pz);
		secondOptionLayout = (LinearLayout) findViewById(R.id.ll_xc);
		cancelLayout = (LinearLayout) findViewById(R.id.contact_dialog_cancel);
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		firstOptionLayout.setOnClickListener(this.clickListener);
		secondOptionLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
	}

	/**
	 * A GONE row takes no clicks, so the listener on it stays inert; the remaining row takes the
	 * dialog_frame_round_bg background.
	 */
	public void showSingleOption() {
		findViewById(R.id.ll_xc).setVisibility(View.GONE);
		findViewById(R.id.ll_pz).setBackgroundResource(
				R.drawable.dialog_frame_round_bg);
	}

}
