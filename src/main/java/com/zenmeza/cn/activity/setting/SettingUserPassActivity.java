/*
 * Lets the user change a password. onCreate binds the views and reads the target user id from the
 * intent extra "id". A save click validates the three inputs, and UpdatePasswordTask then posts
 * the old and new password with that id off the main thread. Back on the main thread,
 * SessionManager checks the reply first: "1" updates the locally stored password and closes the
 * screen, "0" reports a wrong original password, and anything else reports failure.
 */
package com.zenmeza.cn.activity.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 修改密码
 */

public class SettingUserPassActivity extends BaseActivity {
	@Bind(R.id.old_pass)
	ClearEditText oldPass;
	@Bind(R.id.new_pass)
	ClearEditText newPass;
	@Bind(R.id.new_pass_ensure)
	ClearEditText newPassEnsure;
	 /**
	  * Read once in onCreate and sent as userId with every request; it is also the key for the
	  * local password update, and is null if the launching intent has no "id" extra.
	  */
	 String targetUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chage_userpass);
		ButterKnife.bind(this);
		initBackButton();
		targetUserId=getIntent().getStringExtra("id");
	}

	/**
	 * Checks in order and stops at the first problem, showing one toast for it: empty old, empty
	 * new, empty confirmation, then mismatch. For example, new "abc" with confirmation "abd" gives
	 * the mismatch toast and false; only all four checks passing return true.
	 */
	public boolean checkInputs(String oldpwd,String newpwd,String ensurePwd){
		if (TextUtils.isEmpty(oldpwd)){
			ToastUtil.showShortToastNoGravity(SettingUserPassActivity.this, "请输入原始密码");
		}else if (TextUtils.isEmpty(newpwd)){
			ToastUtil.showShortToastNoGravity(SettingUserPassActivity.this, "请输入新密码");
		}else if (TextUtils.isEmpty(ensurePwd)){
			ToastUtil.showShortToastNoGravity(SettingUserPassActivity.this, "请再次输入新密码");
		}else if (!newpwd.equals(ensurePwd)){
			ToastUtil.showShortToastNoGravity(SettingUserPassActivity.this, "两次密码不一样");
		}else {
			return true;
		}
		return false;
	}

	@Override
	@OnClick(R.id.save)
	public void onClick(View v) {
		super.onClick(v);
		// Inputs are trimmed before validation, so "  " counts as empty and " a" matches "a".
		if (v.getId()==R.id.save){
			 String suserPwd=oldPass.getText().toString().trim();
			 String userPwd=newPass.getText().toString().trim();
			 String newPass5=newPassEnsure.getText().toString().trim();
			if (checkInputs(suserPwd,userPwd,newPass5)){
				new UpdatePasswordTask().execute(new String[]{suserPwd,userPwd});
			}
		}
	}


	class UpdatePasswordTask extends AsyncTask {
		LoadingDialog progressDialog;

		@Override
		protected Object doInBackground(Object[] params) {
			String result = submitPassword((String[]) params);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showTipDialog(SettingUserPassActivity.this, "正在提交，请稍候...");
		}

		/**
		 * params holds the old password then the new one, in the order onClick builds the array;
		 * any thrown request error is printed and becomes a null result.
		 */
		protected String submitPassword(String... params) {
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("suserPwd", params[0]));
			pairs.add(new BasicNameValuePair("userPwd", params[1]));
			pairs.add(new BasicNameValuePair("userId",targetUserId));
			String result;
			try {
				result = ApiClient.postRequest(ApiUrls.userUpdatePassword, pairs);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		protected void handleResult(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (SessionManager.getInstance().handleResponseCode(SettingUserPassActivity.this, result)) {
				if (result.equals("1")) {
					// The new password is read from the field again here rather than taken from
					// the value that was submitted.
					UserLoginDao.updatePassword(newPass.getText().toString().trim(),targetUserId);
					finish();
					ToastUtil.showShortToastNoGravity(SettingUserPassActivity.this, "修改成功");
				}else if(result.equals("0")){
					ToastUtil.showShortToastNoGravity(SettingUserPassActivity.this,"原始密码不正确");
				}
				else {
					ToastUtil.showShortToastNoGravity(SettingUserPassActivity.this, "更新密码失败");
				}
			} else {
				ToastUtil.showShortToastNoGravity(SettingUserPassActivity.this, "更新密码失败");
				return;
			}

		}
	}
}
