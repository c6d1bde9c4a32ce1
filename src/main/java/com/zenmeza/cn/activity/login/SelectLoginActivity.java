/*
 * Lets a user pick one of several companies and then logs in to that company. The list, account
 * and password arrive as intent extras. The first company is preselected, and each tap moves both
 * the adapter's tick and selectedComp. Login runs LoginTask, which calls the company-code login
 * API off the main thread and stores the returned user, version and session token. It then signs
 * in to a second auth service using the signed model from the response. Only when that second
 * login succeeds does it open LoadingDataActivity and close itself; every failure path just
 * dismisses the loading dialog.
 */
package com.zenmeza.cn.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.ALoginParam;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.zenmeza.cn.R;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ComBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DeviceUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.widget.ReListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class SelectLoginActivity extends Activity {

	/**
	 * Shown in onPreExecute and dismissed on every exit path, including from the auth callback,
	 * which is why it is a field rather than a local.
	 */
	LoadingDialog loadingDialog;
	@Bind(R.id.comp_list)
	ReListView compList;
	private List<ComBean> comBeans;
	private String account;
	private String password;
	private MyAdapter adapter;
	/**
	 * Kept in step with the adapter's selectedIndex; stays null when the list is empty or missing.
	 */
	private ComBean selectedComp;

	// Always use the default configuration, ignoring system settings such as font scale
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_login);
		ButterKnife.bind(this);

		initData();
	}

	private void initData() {
		// The cast is unchecked; if the extra is absent, comBeans stays null and the adapter
		// reports zero rows.
		comBeans = (List<ComBean>) getIntent().getSerializableExtra("list");
		account = getIntent().getStringExtra("account");
		password = getIntent().getStringExtra("psw");
		compList.setAdapter(adapter = new MyAdapter(this, comBeans));
		// Preselects the first company so login can go ahead without a tap; with an empty list
		// nothing is selected.
		if (comBeans != null && comBeans.size() > 0) {
			adapter.setSelectedIndex(0);
			selectedComp = comBeans.get(0);
		}
	}

	@OnItemClick(R.id.comp_list)
	public void onItemClick(int position) {
		adapter.setSelectedIndex(position);
		// The position indexes comBeans directly, which holds because the adapter shows exactly
		// this list in the same order.
		selectedComp = comBeans.get(position);
	}

	@OnClick({ R.id.back, R.id.login_btn })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.login_btn:
				// 登录到comp
				login3("" + selectedComp.compCode, account, password);
				break;
		}
	}

	private void login3(String company, String account, String psw) {
		// The order here must match the indexes read in requestLogin: company code, account,
		// password, device id, platform name, user agent.
		new LoginTask().execute(new String[] { company, account, psw, DeviceUtils.getDeviceId(this),
				"android", WebViewHelper.getUserAgent(this) });
	}

	/**
	 * Raw AsyncTask: the params and the result travel as Object and are cast back to String[] and
	 * String.
	 */
	private class LoginTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = DialogManager.getInstance().showTipDialog(SelectLoginActivity.this,
					"正在登录，请稍候...");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs on a worker thread; the dialog and other UI are touched only in onPreExecute
			// and onPostExecute, which run on the main thread.
			return requestLogin((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleLoginResponse((String) o);
		}

		protected String requestLogin(String... params) {
			return ApiRequests.loginWithCompanyCode(params[0], params[1], params[2], params[3],
					params[4], params[5]);
		}

		/**
		 * handleResponseCode gates everything else; when it returns false, only the dialog is
		 * closed here. Any JSON or parsing exception is caught and also just closes the dialog, so
		 * the user stays on this screen.
		 */
		protected void handleLoginResponse(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(SelectLoginActivity.this,
						result)) {
					JSONObject res = new JSONObject(result);
					// A code of "0" marks a failed login, with the reason in "error"; any other
					// code is treated as success.
					if ("0".equals(res.getString("code"))) {
						ToastUtil.showLongToast(SelectLoginActivity.this, res.getString("error"));
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} else {
						// 用户登录成功
						User user = JsonUtils
								.fromJson(res.getString("user"), User.class);
						// The password typed on the previous step is attached before the user is
						// saved locally.
						user.setUserPwd(password);
						String version = res.getString("version");
						String accessToken = res.getString("accessToken");
						AppPrefs.saveLoginUserId(SelectLoginActivity.this, user.getUserId());
						UserLoginDao.getInstance(SelectLoginActivity.this).saveUser(user);
						AppPrefs.saveVersionCode(SelectLoginActivity.this, version);
						UserCache.clearUser();
						AppPrefs.saveSession(SelectLoginActivity.this, accessToken);

						// 用SignModel登录阿里服务器
						String signModel = res.getString("signModel");
						// signModel is a JSON string nested inside the response, so it is parsed a
						// second time.
						JSONObject model = new JSONObject(signModel);
						String modelDomain = model.getString("domain");
						long openId = model.getLong("openId");

						String nonce = model.getString("nonce");
						long timestamp = model.getLong("timestamp");
						String signature = model.getString("signature");
						ALoginParam loginParam = buildLoginParam(modelDomain, openId, nonce,
								timestamp, signature);

						EventBus.getDefault().post(
								new StageStatistic(18, "登录成功"));

						// The dialog stays open across this call and is closed in the auth
						// callback.
						loginWithAuth(loginParam, user.getUserName());
					}
				} else {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	private void loginWithAuth(final ALoginParam loginParam, final String nickname) {
		AuthService.getInstance().login(loginParam, new Callback() {

			@Override
			public void onProgress(Object info, int progress) {
				AuthInfo authInfo = (AuthInfo) info;
				onLoginProgress(authInfo, progress);
			}

			@Override
			public void onSuccess(Object info) {
				AuthInfo authInfo = (AuthInfo) info;
				onLoginSuccess(authInfo);
			}

			public void onLoginProgress(AuthInfo info, int result) {
			}

			public void onLoginSuccess(AuthInfo info) {
				// The openId from the signed model, not the server user's id, is passed on as the
				// userId extra.
				final String userId = "" + loginParam.openId;

				AuthService.getInstance().setNickname(nickname);

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				openLoadingActivity(userId);
			}

			@Override
			public void onException(String code, String msg) {
				// On failure the auth service is logged out and the dialog closed with no message.
				// The user and session already saved by handleLoginResponse are not cleared here.
				AuthService.getInstance().logout();

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Copies each value into the matching ALoginParam field unchanged.
	 */
	public static ALoginParam buildLoginParam(String domain, long openId, String nonce,
			long timestamp, String signature) {
		ALoginParam loginParam = new ALoginParam();
		loginParam.domain = domain;
		loginParam.openId = openId;
		loginParam.nonce = nonce;
		loginParam.timestamp = timestamp;
		loginParam.signature = signature;
		return loginParam;
	}

	public void openLoadingActivity(String userId) {
		Intent intent = new Intent();
		intent.setClass(this, LoadingDataActivity.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
		// Calling finish after startActivity removes this screen from the back stack, so pressing
		// back from the loading screen does not return here.
		finish();
	}

	public class MyAdapter extends BaseAdapter {

		private List<ComBean> compBeans = null;
		private Context context;

		/**
		 * -1 means no row shows the tick until setSelectedIndex is called.
		 */
		private int selectedIndex = -1;

		@Override
		public Object getItem(int position) {
			return getComBean(position);
		}

		public MyAdapter(Context mcontext, List<ComBean> compBeans) {
			this.context = mcontext;
			this.compBeans = compBeans;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows nothing instead of failing.
			return compBeans == null ? 0 : compBeans.size();
		}

		public ComBean getComBean(int position) {
			return compBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and given a new holder only when convertView is
			// null; otherwise the holder stored in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_login_select,
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ComBean comBean = compBeans.get(position);

			holder.nameTv.setText(comBean.compName);

			// Both branches set visibility, because a recycled row may still show the tick from an
			// earlier position.
			if (position == selectedIndex) {
				holder.ivSelect.setVisibility(View.VISIBLE);
			} else {
				holder.ivSelect.setVisibility(View.GONE);
			}

			return convertView;
		}

		public void setSelectedIndex(int position) {
			this.selectedIndex = position;
			// notifyDataSetChanged rebinds the visible rows, so the old tick disappears and the
			// new one appears.
			notifyDataSetChanged();
		}

		public class ViewHolder {
			@Bind(R.id.name_tv)
			TextView nameTv;
			@Bind(R.id.iv_select)
			ImageView ivSelect;

			ViewHolder(View view) {
				// Fills nameTv and ivSelect from this row's view.
				ButterKnife.bind(this, view);
			}
		}
	}
}
