/*
 * Edits a promotion's explanatory text of up to 200 characters and submits it for the promotion id
 * passed as "id". The starting text comes from the "cotent" extra, and a counter shows the current
 * length out of 200. Saving runs SubmitTask, which sends the text and, when the response is
 * accepted, opens VisitLookActivity and finishes. Back presses go through handleBack, which may
 * ask for confirmation in a dialog at the bottom of the screen before leaving.
 */
package com.zenmeza.cn.activity.sales;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ToastUtil;

/**
 * 录入促销说明页面
 *
 */
public class SalesWriteActivity extends BaseActivity {
	private EditText contentInput = null;
	TextView countText;
	private LoadingDialog loadingDialog = null;
	private String promoteId = null;
	Button saveButton;
	private VisitSummaryHintDialog exitDialog = null;
	/**
	 * Holds the trimmed input at a back press when flag is "1", for comparison with content.
	 */
	private String editedContent = null;
	/**
	 * Starts as the text from the intent, then is overwritten with the trimmed input on save, and
	 * also on back press when flag is not "1"; SubmitTask sends this field.
	 */
	private String content = null;
	private Intent intent = null;
	/**
	 * "1" makes handleBack compare the input with the original text; any other value prompts
	 * whenever text is present.
	 */
	private String flag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write);
		initBackButton();
		initViews();
	}

	private void initViews() {
		intent = this.getIntent();
		promoteId = intent.getStringExtra("id");
		content = intent.getStringExtra("cotent");
		contentInput = (EditText) this.findViewById(R.id.et_endContent);
		saveButton = (Button) this.findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		countText = (TextView) findViewById(R.id.publish_content_input_num); // 已输入的文字数
		// 设置显示文字默认的个数
		if (!TextUtils.isEmpty(content)) {
			// A 35-character starting text shows "35/200".
			countText.setText(content.length() + "/200");
		} else {
			countText.setText("0/200");
		}
		contentInput.setText(content);
		flag = intent.getStringExtra("flag");
		// The length filter is set after the starting text, so it limits later edits.
		contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		contentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the untrimmed length, so trailing spaces count toward 200 even though
				// they are trimmed on save.
				int length = s.toString().length();
				countText.setText(length + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.save) {
			// Stored in the field because the background task reads content rather than a
			// parameter.
			content = contentInput.getText().toString().trim();
			if ("".equals(content)) {
				ToastUtil.showLongToast(this, "请录入促销说明");
			} else {
				loadingDialog = DialogManager.getInstance().showTipDialog(this, "正在提交...");
				SubmitTask submitTask = new SubmitTask();
				submitTask.execute(new String[] { "" });
			}
		}
	}

	public class SubmitTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return requestSubmit(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSubmitResult(result);
		}

		protected String requestSubmit(String... exec) {
			// Both values are read from activity fields at the moment the background work runs.
			String resultStr = ApiRequests.saveExecutionText(ApiUrls.promateExecTxt, promoteId, content);
			return resultStr;
		}

		protected void handleSubmitResult(String resultStr) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			try {
				// On acceptance, VisitLookActivity opens for the same id and this screen finishes;
				// with FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing VisitLookActivity
				// in the task are removed. Otherwise a toast asks the user to save again.
				if (SessionManager.getInstance().handleResponseCode(SalesWriteActivity.this, resultStr)) {
					Intent intent = new Intent(SalesWriteActivity.this, VisitLookActivity.class);
					intent.putExtra("id", promoteId);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showLongToast(SalesWriteActivity.this, "提交失败,请重新录入保存");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(resultStr);
		}
	}

	private void showExitDialog() {
		// Created once and reused; the window setup and click listener are applied again on each
		// show.
		if (exitDialog == null) {
			exitDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
		}
		Window window = exitDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE), null, null);
		exitDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		exitDialog.show();
		exitDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The confirm button finishes the activity, discarding the edit; cancel only
				// closes the dialog.
				case R.id.dialog_call:
					finish();
					exitDialog.dismiss();
					break;
				case R.id.dialog_cancle:
					exitDialog.dismiss();
					break;
				}
			}
		});
	}

	private void handleBack() {
		// In edit mode, empty input exits at once, and otherwise the dialog appears only when the
		// length differs from the original. For example, a 10-character original edited to 12
		// prompts, while a same-length change exits silently. In new-text mode, any non-blank
		// input prompts.
		if (flag.equals("1")) {
			editedContent = contentInput.getText().toString().trim();
			if (editedContent != null && editedContent.length() > 0) {
				if (Math.abs(editedContent.length() - content.length()) != 0) {
					showExitDialog();
				} else {
					this.finish();
				}
			} else {
				this.finish();
			}
		} else {
			content = contentInput.getText().toString().trim();
			if (content != null && content.length() > 0) {
				showExitDialog();
			} else {
				this.finish();
			}
		}
	}
}
