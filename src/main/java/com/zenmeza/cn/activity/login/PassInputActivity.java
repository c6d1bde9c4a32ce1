/*
 * Sets a new password after verification, using the phone, userId and compCode taken from the
 * launching intent. Save runs validatePasswords, which stores both trimmed entries in fields.
 * ResetPasswordTask then reads those fields on a background thread, so validation must precede the
 * task. A successful reset updates the stored password and reopens LoginActivity with the phone
 * pre-filled. The keyboard is raised 100 ms after start, and touching outside the focused field
 * hides it.
 */
package com.zenmeza.cn.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ResultMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PassInputActivity extends BaseActivity {

	EditText newPassEdit, confirmPassEdit;
	/**
	 * newPassword and confirmPassword are only set by validatePasswords and are read later by
	 * ResetPasswordTask.
	 */
	String newPassword, confirmPassword, phone, compCode;
	String userId;
	Button saveButton;
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_newpass);
		initBackButton();
		phone = getIntent().getStringExtra("phone");
		userId = getIntent().getStringExtra("userId");
		compCode = getIntent().getStringExtra("compCode");

		saveButton = (Button) findViewById(R.id.save);
		newPassEdit = (EditText) findViewById(R.id.new_pass);
		confirmPassEdit = (EditText) findViewById(R.id.new_pass1);
		// The activity itself is the listener, so clicks arrive in onClick below.
		saveButton.setOnClickListener(this);
		focusAndShowKeyboard(newPassEdit);

	}

	/**
	 * Created on the main thread during construction, so posted runnables run on the main thread.
	 */
	private Handler keyboardHandler= new Handler();

	/**
	 * Runs 100 ms later. It makes the view focusable and toggles the soft keyboard, but does not
	 * call requestFocus.
	 */
	private void focusAndShowKeyboard(final View v) {
		keyboardHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				InputMethodManager inputManager = (InputMethodManager) v
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.save:
				if (validatePasswords()) {

					if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
						new ResetPasswordTask().execute();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen. GetCompListActivity is then opened with the
		// phone from the "sPhone" extra.
		super.onBackPressed();
		Intent it = new Intent(this, GetCompListActivity.class);
		it.putExtra("phone", getIntent().getStringExtra("sPhone"));
		startActivity(it);
		finish();
	}

	/**
	 * Stops at the first problem, toasting it and refocusing the empty field. Example: "abc" and
	 * "abd" pass the emptiness checks but fail the equality check, so no request is sent.
	 */
	public boolean validatePasswords() {
		boolean isValid = false;
		newPassword = newPassEdit.getText().toString().trim();
		confirmPassword = confirmPassEdit.getText().toString().trim();
		if (TextUtils.isEmpty(newPassword)) {
			ToastUtil.showShortToastNoGravity(PassInputActivity.this, "请输入密码");
			focusAndShowKeyboard(newPassEdit);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			ToastUtil.showShortToastNoGravity(PassInputActivity.this, "请再次输入密码");
			focusAndShowKeyboard(confirmPassEdit);
		} else if (!newPassword.equals(confirmPassword)) {
			ToastUtil.showShortToastNoGravity(PassInputActivity.this, "两次密码不一样，请重新输入");
		} else {
			isValid = true;
		}

		return isValid;
	}

	class ResetPasswordTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showTipDialog(
					PassInputActivity.this, "正在修改密码，请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if postRequest throws; that null is what onPostExecute receives.
			String result = null;
			String resetUrl = ApiUrls.registerResetPassword;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// confirmPassword is sent; validation has already made it equal to newPassword.
			// compCode is not part of the request.
			nameValuePairs.add(new BasicNameValuePair("userPwd",
					confirmPassword));
			nameValuePairs.add(new BasicNameValuePair("userId", userId));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			try {
				result = ApiClient.postRequest(resetUrl, nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String json) {
			// Dismissed before the result is examined, so every outcome closes the dialog.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
				if (SessionManager.getInstance().handleResponseCode(
						PassInputActivity.this, json)) {
					ResultMessage message = JsonUtils.fromJson(json,
							ResultMessage.class);
					// result false shows the failure toast and keeps the user on this screen to
					// retry.
					if (message.result) {
						// getInstance is called with this context before the static updatePassword
						// call for this userId.
						UserLoginDao.getInstance(PassInputActivity.this);
						UserLoginDao.updatePassword("", userId);
						ToastUtil.showShortToastNoGravity(
								PassInputActivity.this, "重置密码成功");
						Intent it = new Intent(PassInputActivity.this,
								LoginActivity.class);
						it.putExtra("sComCode", compCode);
						// LoginActivity reads sPhone in onCreate and onNewIntent to pre-fill its
						// phone field.
						it.putExtra("sPhone", phone);
						startActivity(it);
						finish();
					} else {
						ToastUtil.showShortToastNoGravity(
								PassInputActivity.this, "重置密码失败");
					}

				}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Same keyboard rule as the login screen: on ACTION_DOWN outside the focused EditText, the
		// keyboard is hidden and the event still goes on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			if (isTouchOutsideEditText(v, ev)) {

				IBinder token = v.getWindowToken();
				hideKeyboard(token);
			}
		}

		return super.dispatchTouchEvent(ev);

	}

	/**
	 * The bounds are strict, so a touch exactly on an edge counts as outside. A non-EditText or
	 * null focus always returns false.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		boolean flag = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				flag = true;
			}
		}
		return flag;
	}

	private void hideKeyboard(IBinder token) {

		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

}
