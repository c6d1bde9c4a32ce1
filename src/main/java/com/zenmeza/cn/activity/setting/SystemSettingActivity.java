/*
 * Drives a settings screen with five tappable rows. Feedback and edition comparison open other
 * screens, contact shows a call dialog at the bottom, check-build runs CheckUpdateTask, and
 * clear-cache opens a confirmation dialog wired to ClearCacheListener. CheckUpdateTask and
 * ClearCacheTask both put a loading dialog in the shared progressDialog field before their
 * background work and dismiss it in onPostExecute. A version check either offers a download
 * through UpdateDialog or stores the server's version and shows VersionDialog, then refreshes the
 * build mark; onResume also refreshes that mark. The header labels are set once in onCreate from
 * the installed version name and the user's profession level.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.store.ChatDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.OpinionFeedbackActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.constants.ApiUrls;
import com.zenmeza.cn.dialog.ContactDialog;
import com.zenmeza.cn.dialog.DownloadConfirmDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.UpdateDialog;
import com.zenmeza.cn.dialog.VersionDialog;
import com.zenmeza.cn.network.HttpClientUtil;
import com.zenmeza.cn.utils.BroadcastSender;
import com.zenmeza.cn.utils.CacheUtil;
import com.zenmeza.cn.utils.DialogFactory;
import com.zenmeza.cn.utils.EmptyChecker;
import com.zenmeza.cn.utils.NetworkUtil;
import com.zenmeza.cn.utils.PreferenceUtil;
import com.zenmeza.cn.utils.ResponseValidator;
import com.zenmeza.cn.utils.ToastUtil;
import com.zenmeza.cn.utils.WebViewUtil;
import com.zenmeza.cn.wukong.common.WukongPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

	/**
	 * Row containers bound to this activity's onClick in bindListeners; each row id selects one
	 * case there.
	 */
	RelativeLayout feedbackLayout,
	/** 版本不同*/
	versionDifferentLayout,
	/** 检查或更新*/
	checkBuildLayout,
	/** 清除本地缓存*/
	clearCacheLayout,
	/** 联系我们*/
	contactUsLayout;
	/**版本号*/
	TextView versionText,
	/** 构建标志*/
	checkBuildMark,
	/**构建类型*/
	buildTypeText;
	/**
	 * Shared by CheckUpdateTask and ClearCacheTask. Each task replaces it in onPreExecute and
	 * dismisses it only if it is still showing.
	 */
	LoadingDialog progressDialog;
	MainApplication app;
	/**
	 * Created on the first contact tap and reused on later taps.
	 */
	ContactDialog contactDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		initTitleBar();
		app = (MainApplication) getApplication();
		// initViews must run before bindListeners and the setText calls below, because those use
		// the fields it fills.
		initViews();
		bindListeners();
		buildTypeText.setText("(当前版本V" + WebViewUtil.getVersionName(this) + ")");
		buildTypeText.setVisibility(View.VISIBLE);
		// Level 1 labels the build as the enterprise edition. Every other value, including 0 or a
		// negative number, gets the professional label.
		int professionLevel = user.getProfessionLevel();
		if (professionLevel == 1){
			versionText.setText("企业版V"+WebViewUtil.getVersionName(this));
		}else {
			versionText.setText("专业版V"+WebViewUtil.getVersionName(this));

		}
	}

	private void initViews() {
		buildTypeText = (TextView) findViewById(R.id.system_setting_build_type);
		checkBuildMark = (TextView) findViewById(R.id.system_setting_check_build_mark);
		versionText = (TextView)findViewById(R.id.version_tv);
		feedbackLayout = (RelativeLayout) findViewById(R.id.system_setting_feedback_layout);
		versionDifferentLayout = (RelativeLayout) findViewById(R.id.system_setting_version_different_layout);
		checkBuildLayout = (RelativeLayout) findViewById(R.id.system_setting_check_build_layout);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.system_setting_clear_cache_layout);
		contactUsLayout = (RelativeLayout) findViewById(R.id.system_setting_contact_us);
	}

	private void bindListeners() {
		feedbackLayout.setOnClickListener(this);
		checkBuildLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		versionDifferentLayout.setOnClickListener(this);
		contactUsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.system_setting_check_build_layout:
			// Without a network the tap does nothing: no task starts and no message is shown.
			if (NetworkUtil.getInstance().isNetworkAvailable(this)) {
				new CheckUpdateTask().execute();
			}
			break;
		case R.id.system_setting_clear_cache_layout:
			showClearCacheDialog();
			break;
		case R.id.system_setting_feedback_layout:
			startActivity(new Intent(this, OpinionFeedbackActivity.class));
			break;
		case R.id.system_setting_version_different_layout:
			startActivity(new Intent(this, VerisionDifferentActivity.class));
			break;
		case R.id.system_setting_contact_us:
			showContactDialog("400-000-0000");
			break;
		default:
			break;
		}
	}
//拨打电话的Dialog
    private void showContactDialog(final String phone) {
		if (contactDialog == null) {
			contactDialog = new ContactDialog(this, R.style.popup_dialog_style);
		}
		Window dialogWindow = contactDialog.getWindow();
		// Anchored to the bottom edge and centred horizontally, with its own enter and exit
		// animation style.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		contactDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		contactDialog.show();
		// Dialog.onCreate runs on the first show(), so child views are looked up only after that
		// call. Because the dialog is reused, these tweaks run again on every tap.
		contactDialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
		contactDialog.findViewById(R.id.dialog_call).setBackgroundResource(R.drawable.dialog_frame_round_bg);
		contactDialog.setPhoneNumber(phone);
		contactDialog.setContactNumber(phone);
		// The listener is replaced on each call, so it always carries the number passed in this
		// time.
		contactDialog.setOnCallListener(new ContactCallListener (SystemSettingActivity.this, phone));
	}

	/**
	 * Shows the loading dialog on the UI thread, posts the request off it, then handles the
	 * response back on the UI thread.
	 */
	public class CheckUpdateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogFactory.getInstance().showLoading(
					SystemSettingActivity.this, "正在检查更新..");
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchVersionInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleVersionResponse(result);
		}

		/**
		 * Posts the installed versionName with channel "android" to the version endpoint. Any
		 * exception, such as a missing package entry or a network error, is printed and gives
		 * null.
		 */
		protected String fetchVersionInfo(String... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			String result = null;
			PackageManager manager = getPackageManager();
			PackageInfo info;
			try {
				info = manager.getPackageInfo(getPackageName(), 0);
				String version = info.versionName;
				param.add(new BasicNameValuePair("version", version));
				param.add(new BasicNameValuePair("channel", "android"));
				result = HttpClientUtil.post(ApiUrls.CHECK_VERSION, param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		};

		protected void handleVersionResponse(String result) {
			// Dismissed before validation so the loading dialog closes on every outcome, including
			// a null result.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			boolean validResponse = ResponseValidator.getInstance()
					.isValidResponse(SystemSettingActivity.this, result);
			// An invalid or null response only shows the server-error toast; the build mark is not
			// refreshed on that path.
			if (validResponse) {
				try {
					JSONObject json = new JSONObject(result);
					// When result is true, data describes a download, and an empty filePath means
					// no dialog is shown. fileName is passed as showUpdateNotice's desc argument.
					boolean atLeastOnce = json.getBoolean("result");
					if (atLeastOnce) {
						JSONObject data = new JSONObject(
								json.getString("data"));
						if (!data.getString("filePath").equals("")) {
							showUpdateNotice(data.getString("filePath"),
									data.getString("fileName"),
									data.getString("content"),
									data.getString("fileSize"),
									data.getString("isForceUpdate"));
						}
					} else {
						// When result is false, the server's version is stored locally and the
						// up-to-date dialog is shown.
						JSONObject data = new JSONObject(
								json.getString("data"));
						String version = data.getString("version");
						PreferenceUtil.saveLatestVersion(SystemSettingActivity.this,
								version);
						showVersionDialog();
					}
					// Runs after either branch. A JSONException from a missing key skips it,
					// because the catch lies outside this block.
					refreshBuildMark();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ToastUtil.showToast("服务器连接异常");
			}
		}
	}

	/*
	 * 查看是否有最新的build
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshBuildMark();
	}

	/**
	 * Shows the mark when isBuildMarkEqual returns true for the installed version name and the
	 * stored build mark. Otherwise it hides the mark and sends a "main_new_mark" broadcast with no
	 * extras.
	 */
	private void refreshBuildMark() {
		String latestBuildMark = PreferenceUtil.getLastBuildMark(SystemSettingActivity.this);
		if (WebViewUtil.isBuildMarkEqual(WebViewUtil.getVersionName(SystemSettingActivity.this), latestBuildMark)) {
			checkBuildMark.setVisibility(View.VISIBLE);
		} else {
			checkBuildMark.setVisibility(View.GONE);
			/*
			 * 进入新版本通知主页
			 */
			BroadcastSender.sendBroadcast((Context) this,
					"main_new_mark", (Map) null);
		}
	}
	/*
	 * 展示最新版本对话框
	 */
	private void showVersionDialog() {
		// A new VersionDialog is built on each call; it is centred and closes on a touch outside
		// it.
		VersionDialog dialog = new VersionDialog(this, R.style.popup_dialog_style);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		dialog.setOnConfirmListener(new VersionDialogListener(this, dialog));
	}
	/*
	 * 更新提醒
	 */
	private void showUpdateNotice(final String url, String desc,
			String content, String fileSize, String isForceUpdate) {
		UpdateDialog dialog = new UpdateDialog(SystemSettingActivity.this,
				R.style.popup_dialog_style);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		// Neither the back key nor an outside touch closes it, so the user must answer through the
		// dialog's buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContent(content);
		// An isForceUpdate of "1" hides the cancel button and leaves only confirm. Any other
		// value, including an empty one, keeps both buttons.
		if (!EmptyChecker.isEmpty(isForceUpdate) && "1".equals(isForceUpdate)) {
			dialog.setCancelVisibility(View.GONE);
		}
		dialog.setOnConfirmListener(new UpdateConfirmListener(
				SystemSettingActivity.this, desc, url, fileSize, dialog));
	}

	/**
	 * Walks the tree depth first and calls delete() on each non-directory entry. Directories are
	 * traversed but not passed to delete().
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] childs = fileOrDirectory.listFiles();
			for (int i = 0; i < childs.length; i++) {
				deleteRecursive(childs[i]);
			}
		} else {
			fileOrDirectory.delete();
		}
	}

	/*
	 * 显示删除缓存对话框
	 */
	private void showClearCacheDialog() {
		// Like the other dialogs here, it is shown first and its texts are set after show().
		// Confirm is handled by ClearCacheListener.
		DownloadConfirmDialog dialog = new DownloadConfirmDialog(this,
				R.style.popup_dialog_style);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		dialogWindow.setWindowManager(m, null, null);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.setMessage("确定清空本地的缓存数据？（包括图片、语音、文件等缓存）？");
		dialog.setTitle("提示!");
		dialog.setCancelText("取消");
		dialog.setConfirmText("确定");
		dialog.setOnConfirmListener(new ClearCacheListener(this, dialog));
	}

	/**
	 * File and database work runs in doInBackground. The chat database reset and the ImageLoader
	 * cache clearing run in onPostExecute on the UI thread.
	 */
	class ClearCacheTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			progressDialog = DialogFactory.getInstance().showLoading(
					SystemSettingActivity.this, "正在清除缓存, 请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			return clearCacheInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onClearCacheDone(result);
		}

		protected String clearCacheInBackground(String... params) {
			/*
			 * 删除本地缓存目录
			 */
			File dir = new File(WukongPaths.cacheDir);
			// Clears files under the app's cache directory first, then the context's internal and
			// external caches, then all chat database contents.
			deleteRecursive(dir);
			/*
			 * 清除内部缓存
			 */
			CacheUtil.clearInternalCache(MainApplication.getAppContext());
			/*
			 * 清除外部缓存
			 */
			CacheUtil.clearExternalCache(MainApplication.getAppContext());
			ChatDatabase.getInstance(SystemSettingActivity.this).clearAll();
			return "ok";
		}

		protected void onClearCacheDone(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Runs after the background deletion, so the chat database and the image caches are
			// reset after the files are gone.
			ChatDatabase.getInstance(SystemSettingActivity.this).reset();
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			if (result != null && "ok".equals(result)) {
				ToastUtil.showToast(SystemSettingActivity.this, "清除缓存成功");
			} else {
				ToastUtil.showToast(SystemSettingActivity.this, "清除缓存失败");
			}
		}
	}

}
