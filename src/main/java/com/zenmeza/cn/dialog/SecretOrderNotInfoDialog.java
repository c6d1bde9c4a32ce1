/*
 * Dialog with a free-text box and cancel and done buttons sharing one click listener. After the
 * dialog is shown, callers attach the listener and read the text with getInputText.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenmeza.cn.R;

public class SecretOrderNotInfoDialog extends Dialog{
	
	private Context context;
	private View.OnClickListener clickListener;
	Button cancelButton,doneButton;
	EditText inputEditText;
	
	public SecretOrderNotInfoDialog(Context context, int theme) {
		super(context,theme );
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_secret_order_not_info_dialog);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}
	
	private void initViews(){
		inputEditText = (EditText) findViewById(R.id.secret_order_not_dialog_ed);
		cancelButton = (Button) findViewById(R.id.secret_order_not_dialog_cancel);
		doneButton = (Button) findViewById(R.id.secret_order_not_dialog_done);
	}
	
	/**
	 * Needs onCreate to have run, since both button fields are null before initViews.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		cancelButton.setOnClickListener(this.clickListener);
		doneButton.setOnClickListener(this.clickListener);
	}
	
	/**
	 * The text is returned untrimmed, so surrounding spaces and an empty string reach the caller
	 * exactly as typed.
	 */
	public String getInputText(){
		return inputEditText.getText().toString();
	}
	
}
