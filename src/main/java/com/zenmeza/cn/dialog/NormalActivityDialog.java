/*
 * Shows an account-expiry notice as a dialog-styled activity, with the date taken from the "time"
 * intent extra. Only the done button closes it: outside touches are ignored, and the first back
 * press is consumed.
 */
package com.zenmeza.cn.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeza.cn.R;

@SuppressLint("NewApi")
public class NormalActivityDialog extends Activity implements View.OnClickListener {

	private Button doneButton;
	private TextView titleText, contentText;
	String time;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_activity_normal_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setFinishOnTouchOutside(false);
		intent = getIntent();
		// If the extra is missing, string concatenation renders the date as "null" in the message.
		time = intent.getStringExtra("time");

		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.product_search_dialog_title);
		contentText = (TextView) findViewById(R.id.normal_dialog_content);
		doneButton = (Button) findViewById(R.id.normal_dialog_done);
		contentText.setText("亲爱的用户: " + "\n\r" + "     " + "您的帐户将于 " + time + "到期, " + "为了不影响您的正常使用, "
				+ "请联系管理员续费!");
		doneButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.normal_dialog_done:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Consuming the back press keeps the notice open; repeated presses fall through to the
			// default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
