/*
 * Bottom-sheet style dialog with call, text-message and cancel rows, whose labels embed a phone
 * number. onCreate inflates the layout, stretches the window to full width with wrapped height,
 * and only then looks up the rows and labels. Every setter uses those fields, so callers must
 * invoke the setters after the dialog has been created, for example after show(). One shared click
 * listener handles all three rows.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

/**
 * 自定义选择电话或点信息dialog
 */
public class CustomPhoneDialog extends Dialog {
	
	private Context context;
	
	private LinearLayout callLayout;
	private LinearLayout messageLayout;
	private LinearLayout cancelLayout;
	private TextView callText;
	private TextView messageText;
	private View.OnClickListener clickListener;

	public CustomPhoneDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customphone_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		initViews();
	}

	
	private void initViews() {
		callLayout = (LinearLayout)findViewById(R.id.dialog_call);
		messageLayout = (LinearLayout)findViewById(R.id.dialog_message);
		cancelLayout = (LinearLayout)findViewById(R.id.dialog_cancle);
		callText = (TextView)findViewById(R.id.tv_call);
		messageText = (TextView)findViewById(R.id.tv_message);
	}
	
	/**
	 * The same listener object goes on the call, cancel and message rows, so its onClick must tell
	 * them apart by view id (dialog_call, dialog_cancle, dialog_message).
	 */
	public void setClickListener(View.OnClickListener clickListener){
		this.clickListener = clickListener;
		callLayout.setOnClickListener(this.clickListener);
		cancelLayout.setOnClickListener(this.clickListener);
		messageLayout.setOnClickListener(this.clickListener);
	}
	
	/**
	 * For phone "123" the label reads 打电话(123). A null phone is concatenated as the text "null".
	 */
	public void setCallText(String phone){
		callText.setText("打电话(" + phone + ")");
	}
	/**
	 * This writes into the same label as setCallText, so whichever of the two runs last decides
	 * the text.
	 */
	public void setTechSupportText(String phone){
		callText.setText("技术支持(" + phone + ")");
	}
	
	public void setMessageText(String phone){
		messageText.setText("发短信(" + phone + ")");
	}

}
