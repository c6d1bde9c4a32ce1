/*
 * Dialog with a radio group, a text box capped at a configurable length with a live "typed/limit"
 * counter, and done and cancel buttons. Listeners and the trimmed input are only reachable after
 * the dialog is shown, because onCreate inflates the layout and fills the view fields.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class AddressAuditDialog extends Dialog {
	private Context context;
	private RadioGroup radioGroup;
	private EditText inputEdit;
	private Button doneButton, cancelButton;
	private RadioGroup.OnCheckedChangeListener checkedListener;
	private View.OnClickListener clickListener;
	private TextView countView;
	/**
	 * The limit as decimal text, e.g. "200"; text that Integer.parseInt rejects makes initViews
	 * throw NumberFormatException.
	 */
	String maxLength;

	public AddressAuditDialog(Context context, int theme, String maxLength) {
		super(context, theme);
		this.context = context;
		this.maxLength = maxLength;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_submit_address_audit_dialog);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.order_audit_dialog_rg);
		inputEdit = (EditText) findViewById(R.id.order_audit_dialog_ed);
		doneButton = (Button) findViewById(R.id.order_audit_dialog_done);
		cancelButton = (Button) findViewById(R.id.order_audit_dialog_cancel);
		countView = (TextView) findViewById(R.id.publish_content_input_num);
		// The counter starts at zero, e.g. "0/200".
		countView.setText("0/" + maxLength);
		// The filter drops characters past the limit, so the counter cannot exceed it.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				Integer.parseInt(maxLength)) });
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recounts the full text on every change: pasting five characters into an empty
				// box shows "5/200".
				int num = s.toString().length();
				countView.setText(num + "/" + maxLength);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setCheckedListener(final RadioGroup.OnCheckedChangeListener listener) {
		this.checkedListener = listener;
		radioGroup.setOnCheckedChangeListener(this.checkedListener);
	}

	/**
	 * Both buttons share this listener, which tells them apart by the clicked view.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		doneButton.setOnClickListener(this.clickListener);
		cancelButton.setOnClickListener(this.clickListener);
	}

	/**
	 * The text is trimmed, so input of only spaces returns an empty string.
	 */
	public String getInputText() {
		return inputEdit.getText().toString().trim();
	}

}
