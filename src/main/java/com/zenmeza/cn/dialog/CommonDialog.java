/*
 * Shows a confirm/cancel dialog whose message text is fixed at construction and written into the
 * layout in onCreate; both buttons share one click listener the caller supplies.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class CommonDialog extends Dialog {

	private String content;

	private Button confirmButton, cancelButton;

	private TextView contentView;

	public CommonDialog(Context context, int theme, String string) {
		super(context, theme);

		this.content = string;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		confirmButton = (Button) findViewById(R.id.order_audit_dialog_done);
		cancelButton = (Button) findViewById(R.id.order_audit_dialog_cancel);
		contentView = (TextView) findViewById(R.id.content);
		// The text is applied only here, so the content given to the constructor appears when the
		// dialog is first shown; no method here changes it afterwards.
		contentView.setText(content);
	}

	/**
	 * Both buttons must already exist, so call this after show() or create(); the listener tells
	 * which button was pressed from the view it receives.
	 */
	public void setClickListener(View.OnClickListener clickL) {

		confirmButton.setOnClickListener(clickL);
		cancelButton.setOnClickListener(clickL);

	}
}
