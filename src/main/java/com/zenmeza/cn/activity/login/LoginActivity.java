/*
 * Runs the phone-and-password login screen. onCreate registers for EventBus events, binds the
 * views and pre-fills the form from the stored user and the intent extras. The login button
 * validates the input, checks the network and starts LoginTask. LoginTask calls the login API off
 * the main thread, then branches on the response code: it shows the error, opens company
 * selection, or signs in to the Wukong AuthService with the returned signModel. A successful
 * sign-in persists the user, version and session, then moves to LoadingDataActivity.
 * progressDialog is shared by the task and the AuthService callbacks, and tasteAccountFlag from
 * the intent decides whether the user is marked as demo data.
 */
package com.zenmeza.cn.activity.login;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.LoginSelectDialog;
import com.zenmeza.cn.entity.ComBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.CircleCropTransformation;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.CrashReporter;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.Logger;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	@Bind(R.id.logo)
	ImageView logo;

	/**
	 * Each resource lookup first resets the configuration to its defaults, for example fontScale
	 * 1, and applies it to the shared Resources. As a result, the system font-size setting does
	 * not scale this screen. This work is repeated on every call.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	String avatarUrl;
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_new_login);
		// The registration is removed again in onDestroy; until then onEventMainThread receives
		// StageStatistic posts.
		EventBus.getDefault().register(this);
		ButterKnife.bind(this);
		// getUser may return null when nothing is stored. fillUserInfo only reads the user after a
		// null check.
		user = UserLoginDao.getInstance(this).getUser();
		fillUserInfo();

	}

	/**
	 * EventBus calls this on the main thread for each posted StageStatistic. It logs the amount
	 * and closes the screen only when the count equals 18.
	 */
	public void onEventMainThread(StageStatistic message) {
		Logger.logError("LoginActivity", message.getAmount() + "");
		if (18 == message.getCount()) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Shown by LoginTask.onPreExecute. Every result path, including the AuthService callbacks,
	 * dismisses it only if it is non-null and showing.
	 */
	LoadingDialog progressDialog;
	User user;

	/**
	 * Intent extras are applied after the stored user, so an explicit phone wins. For example,
	 * stored phone A and extra sPhone B leave B in the field.
	 */
	void fillUserInfo() {

		if (user != null) {
			loginEdName.setText(user.getPhone());
			if (user.getMaxPhoto() != null && !user.getMaxPhoto().equals("")) {
				avatarUrl = user.getMaxPhoto();
			} else {
				avatarUrl = user.getMinPhoto();
			}
			// Loads with the application context, so the request is not tied to this activity's
			// lifecycle. The min-photo path goes through buildApiUrl, is circle-cropped, and shows
			// the launcher icon until it arrives.
			Glide.with(MainApplication.getInstance())
					.load(AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto()))
					.transform(new CircleCropTransformation(this))
					.placeholder(R.mipmap.ic_launcher).into(logo);

		}

		if (getIntent().getStringExtra("sPhone") != null) {
			loginEdName.setText(getIntent().getStringExtra("sPhone"));
		}
		if (getIntent().getStringExtra("sPwd") != null) {
			loginEdPasswd.setText(getIntent().getStringExtra("sPwd"));
		}
		String type = getIntent().getStringExtra("type");
		// getStringExtra returns null when the extra is absent, so the initial "0" becomes null.
		// Later checks use "1".equals(...), which is false for null.
		tasteAccountFlag = getIntent().getStringExtra("isTasteAccount");
		Logger.logError("LoginActivity","isTasteAccount == " + tasteAccountFlag);
		// Only the "logouttype" value triggers the toast saying the account was logged in
		// elsewhere.
		if (type != null && type.equals("logouttype")) {
			ToastUtil.showToast("您的帐号在其它地方登陆了");
		}
	}

	@Bind(R.id.login_ed_name)
	EditText loginEdName;
	@Bind(R.id.login_ed_passwd)
	EditText loginEdPasswd;

	private String tasteAccountFlag ="0";
	@OnClick({ R.id.login_btn, R.id.more })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.more:
			showPopupMenu();
			break;
		case R.id.login_btn:
			// Both inputs are trimmed before validation and sending. A password of "  ab " is
			// therefore sent as "ab".
			String phone = loginEdName.getText().toString().trim();
			String passwd = loginEdPasswd.getText().toString().trim();
			if (validateInput(phone, passwd)) {

				if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
					startLogin(phone, passwd);

				}
			}
			break;

		}
	}

	private void startLogin(String phone, String passwd) {

		// Arguments are read by position in doInBackground: phone, password, device id, device
		// type, user agent. Reordering here must be mirrored there.
		new LoginTask().execute(phone, passwd, DeviceUtils.getDeviceId(this),
				"android", WebViewHelper.getUserAgent(this));
	}

	/**
	 * Checks run in order and return on the first failure, so only one toast appears. An empty
	 * phone reports only that, without checking the password. The phone format is judged by
	 * StringUtil.isPhoneNumber.
	 */
	public boolean validateInput(String phone, String password) {

		boolean isValid = false;
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showShortToastNoGravity(LoginActivity.this, "手机号码不能为空,请输入");

			return isValid;
		}
		if (!StringUtil.isPhoneNumber(phone)) {
			ToastUtil.showShortToastNoGravity(LoginActivity.this, "请输入正确的手机号码");
			return isValid;
		}

		if (TextUtils.isEmpty(password)) {
			ToastUtil.showShortToastNoGravity(LoginActivity.this, "密码不能为空,请输入");
			return isValid;
		}

		return true;

	}

	/**
	 * The openId is passed under the "userId" key. finish() removes this screen so back does not
	 * return to the login form.
	 */
	public void navigateToLoading(String openId) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, LoadingDataActivity.class);
		intent.putExtra("userId", openId);
		startActivity(intent);
		finish();

	}

	/**
	 * Back leaves the app through MainApplication.exitApp instead of returning to an earlier
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		MainApplication.getInstance().exitApp();
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage("packagename");
		finish();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is inspected. The event is always passed on afterwards, so the touched
		// view still receives it.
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
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds. The bounds are strict, so a touch exactly on an edge counts as outside. Example:
	 * left 20, top 100, size 200x50 gives right 220 and bottom 150, so a touch at x 10 is outside
	 * and the keyboard is hidden.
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
		// The token is null when the view is not attached to a window; then nothing is hidden.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Runs when an existing instance is reused, for example after PassInputActivity starts this
	 * screen with sPhone. The new extras come from the parameter, because getIntent() still
	 * returns the intent that created the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getStringExtra("sPhone") != null) {
			loginEdName.setText(intent.getStringExtra("sPhone"));
		}
		if (intent.getStringExtra("sPwd") != null) {
			loginEdPasswd.setText(intent.getStringExtra("sPwd"));
		}
		Logger.logError("LoginActivity", "onNewIntent" + getIntent().getStringExtra("sPhone"));
		Logger.logError("LoginActivity", "onNewIntent" + getIntent().getStringExtra("isTasteAccount"));
		// Overwritten on every new intent, and set to null when the extra is absent.
		tasteAccountFlag = intent.getStringExtra("isTasteAccount");
	}

	/**
	 * Copies the signModel values into the ALoginParam that AuthService.login expects.
	 */
	public static ALoginParam buildLoginParam(String domain, long openId,
											  String nonce, long timestamp, String signature) {
		ALoginParam param = new ALoginParam();

		param.domain = domain;
		param.openId = openId;
		param.nonce = nonce;
		param.timestamp = timestamp;
		param.signature = signature;
		return param;
	}

	private LoginSelectDialog popupDialog;

	/**
	 * The dialog is created once and reused. Gravity, window manager, outside-touch cancel and
	 * animation are reapplied on every show. Each menu item dismisses the dialog before starting
	 * its screen, and cancel only dismisses it.
	 */
	private void showPopupMenu() {
		if (popupDialog == null) {
			popupDialog = new LoginSelectDialog(this,
					R.style.popup_dialog_style);
		}
		Window window = popupDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE),
				null, null);
		popupDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		popupDialog.show();
		popupDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.fast_use:
						popupDialog.dismiss();
						startActivity(new Intent(LoginActivity.this,TasteActivity.class));
						break;
					case R.id.find_pwd:
						popupDialog.dismiss();
						startActivity(new Intent(LoginActivity.this, GetPassGetCodeActivity.class));
						break;
                    case R.id.register:
                        popupDialog.dismiss();
                        startActivity(new Intent(LoginActivity.this, RegisterGetCodeActivity.class));
                        break;
                    case R.id.cancel:
                        popupDialog.dismiss();
                        break;
				}
			}
		});
	}


	private class LoginTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showTipDialog(
					LoginActivity.this, "正在登录，请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Indices match the argument order in startLogin. The request runs on the background
			// thread, so no views are touched here.
			String result = ApiRequests.login(params[0], // userName
					params[1], // passWord
					params[2], // deviceId
					params[3], // deviceType
					params[4]); // userAgent
			return result;
		}

		@Override
		protected void onPostExecute(final String json) {
			try {
				// If handleResponseCode rejects the response, the else branch only closes the
				// progress dialog.
				if (SessionManager.getInstance().handleResponseCode(
						LoginActivity.this, json)) {
					JSONObject o = new JSONObject(json);
					String code = o.getString("code");
					// The fields are read again when the response arrives, not the values that
					// were sent. Text edited while waiting is what gets forwarded or stored.
					final String username = loginEdName.getText().toString()
							.trim();
					final String userpwd = loginEdPasswd.getText().toString()
							.trim();
					// Code "0" shows the server's error text. "2" lists companies to choose from.
					// "1" is a successful account login that still needs the Wukong sign-in.
					if ("0".equals(code)) {
						ToastUtil.showLongToast(LoginActivity.this,
								o.getString("error"));
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} else if ("2".equals(code)) {
						// compList is a JSON string parsed into ComBean objects. It is passed with
						// the typed credentials to SelectLoginActivity, and this screen stays open
						// behind it.
						List<ComBean> list = JsonUtils.fromJson(
								o.getString("compList"),
								new TypeToken<List<ComBean>>() {
								}.getType());
						Intent intent = new Intent(LoginActivity.this,
								SelectLoginActivity.class);
						intent.putExtra("list", (Serializable) list);
						intent.putExtra("account", username);
						intent.putExtra("psw", userpwd);
						startActivity(intent);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} else if ("1".equals(code)) {
						final User user = JsonUtils.fromJson(o.getString("user"),
								User.class);

						// The typed password is kept on the user object. For a taste account ("1"
						// flag) it is replaced by a fixed password and the user is marked as demo
						// data.
						user.setUserPwd(userpwd);
						Logger.logError("LoginActivity","+" + tasteAccountFlag);
						if("1".equals(tasteAccountFlag)){
							user.setUserPwd("123456");
							user.setDemoData("1");
						}

						final String version = o.getString("version");
						final String accessToken = o.getString("accessToken");
						final String signModel = o.getString("signModel");
						// signModel arrives as a nested JSON string, so it is parsed separately. A
						// missing key throws and ends in the catch below.
						JSONObject signModelObj = new JSONObject(signModel);
						final ALoginParam loginParam = buildLoginParam(signModelObj
										.getString("domain"),
								signModelObj.getLong("openId"),
								signModelObj.getString("nonce"),
								signModelObj.getLong("timestamp"),
								signModelObj.getString("signature"));
						// The sign-in completes asynchronously. The progress dialog stays up until
						// onSuccess or onException dismisses it.
						AuthService.getInstance().login(loginParam, new Callback<AuthInfo>() {

							@Override
							public void onProgress(AuthInfo authInfo, int i) {

							}

							@Override
							public void onSuccess(AuthInfo authInfo) {
								handleAuthSuccess(authInfo);
							}

							// Persists the user id, user, version and session before navigating,
							// so the next screen can read them. UserCache is cleared so stale user
							// data is not reused.
							public void handleAuthSuccess(AuthInfo authInfo) {
								AppPrefs.saveLoginUserId(LoginActivity.this,
										user.getUserId());
								UserLoginDao.getInstance(LoginActivity.this)
										.saveUser(user);
								AppPrefs.saveVersionCode(LoginActivity.this,
										version);
								UserCache.clearUser();
								AppPrefs.saveSession(LoginActivity.this,
										accessToken);

								AuthService.getInstance().setNickname(user.getUserName());
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								navigateToLoading(loginParam.openId + "");

							}


							@Override
							public void onException(final String s, final String s2) {
								com.zenmeza.cn.wukong.screen.ConfirmDialog.dismiss();
								AuthService.getInstance().logout();
								ToastUtil.showToast("登录超时！");
								Logger.logError("LoginActivity","悟空登录超时"+ s2);
								CrashReporter.sendErrorReport(LoginActivity.this,"悟空登录超时"+ s2);
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

							}

						});

					}
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

	}

}
