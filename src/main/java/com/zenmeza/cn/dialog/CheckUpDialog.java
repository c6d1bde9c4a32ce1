/*
 * Shows a one-button dialog from the check_up_dialog_ok layout, stretched to full screen width,
 * whose single confirm view passes clicks to a listener the caller supplies.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class CheckUpDialog extends Dialog {

	private Context context;
	private TextView sureTextView;
	private View.OnClickListener clickListener;

	public CheckUpDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.check_up_dialog_ok);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		sureTextView = (TextView) findViewById(R.id.dialog_product_sure);
	}

	/**
	 * The view is looked up in onCreate, which Android runs on the first show() or create(), so
	 * call this only after that point.
	 */
	public void setClickListener(View.OnClickListener clickL) {
		clickListener = clickL;
		sureTextView.setOnClickListener(clickListener);
	}

}
