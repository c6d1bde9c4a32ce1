/*
 * Shows the About screen: a version label chosen by the user's profession level, a new-version
 * mark, and rows for feedback, update check, cache clearing, edition comparison and a contact
 * number. Taps arrive through the single onClick, which either opens another screen or a dialog,
 * or starts one of two AsyncTasks. CheckUpdateTask posts the installed version code and then, on
 * the UI thread, shows an update or up-to-date dialog, stores the server version in AppPrefs and
 * refreshes the mark. ClearCacheTask deletes local files and image caches after the user confirms
 * in a dialog.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.AppUpdater;
import com.zenmeza.cn.activity.OpinionFeedbackActivity;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.CheckUpDialog;
import com.zenmeza.cn.dialog.CustomPhoneDialog;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.dialog.UpdateVersionDialog;
import com.zenmeza.cn.entity.AppVersionInfo;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.BroadcastUtils;
import com.zenmeza.cn.util.CacheUtils;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AboutActivity  extends BaseBindActivity {
	
	/**
	 * Bound by AboutActivity$$ViewBinder and shown or hidden by refreshCheckMark.
	 */
	@Bind(R.id.system_setting_check_build_mark) TextView checkMarkIv;
	@Bind(R.id.version_tv) TextView version_tv;
	@Bind(R.id.logo_version_tv)
	TextView logo_version_tv;

	/**
	 * Counts the taps still needed on the version label before the server addresses appear; it is
	 * reset to clickThreshold each time it reaches zero.
	 */
	int remainingClicks;
	private final int clickThreshold = 10;
	/**
	 * Starts the countdown at the threshold, so with 10 the toast appears on the 10th tap and
	 * again on the 20th.
	 */
	public AboutActivity() {
		this.remainingClicks = clickThreshold;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored server version every time the screen comes back, not only after this
		// screen's own check.
		refreshCheckMark();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	public void initViews() {
		// Level 1 gets the enterprise prefix; every other value gets the professional prefix. Both
		// are followed by the installed version name.
		if (currentUser.getProfessionLevel() == 1){//企业版本
			logo_version_tv.setText("企业版V"+WebViewHelper.getVersionName(this));
		}else {
			logo_version_tv.setText("专业版V"+WebViewHelper.getVersionName(this));
		}
	}

	@OnClick({R.id.system_setting_feedback_layout, R.id.system_setting_check_build_layout,
			R.id.system_setting_clear_cache_layout,R.id.system_setting_contact_us,R.id.system_setting_version_different_layout, R.id.logo_version_tv})
	@Override
	public void onClick(View v) {
		// The base class sees the click first; the switch then dispatches on the id of the view
		// bound in AboutActivity$$ViewBinder.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.logo_version_tv:
			// Each tap decrements the counter; at 0 a long toast lists both addresses and the
			// counter resets, so the next reveal needs another full clickThreshold taps.
			remainingClicks--;
			// tapping the version label repeatedly shows the server addresses
			if (remainingClicks == 0) {
				ToastUtil.showLongToast(context,"server_url:" + "https://server.example:9999/service/" + "\n" + "fileurl:" + "https://server.example:8888/");
				remainingClicks = clickThreshold;
			}
			break;
		case R.id.system_setting_feedback_layout:
			startActivity(new Intent(AboutActivity.this, OpinionFeedbackActivity.class));
			break;
		case R.id.system_setting_check_build_layout: // 检查新版本
			// Without a network the tap does nothing: no task, no progress dialog and no message.
			if (NetworkUtil.getInstance().hasNetwork(this)) {
				new CheckUpdateTask().execute();
			}
			break;
		case R.id.system_setting_clear_cache_layout:
			showClearCacheDialog();
			break;
			case R.id.system_setting_version_different_layout:
				PublishWebViewActivity.start(context,"专业版/企业版",getResources().getString(R.string.version_defferent));
				break;
			case R.id.system_setting_contact_us:
				showContactDialog(getResources().getString(R.string.tel_400));
				break;
		default:
			break;
		}
	}
	/**
	 * Created once and reused across taps; each call re-applies the window settings and replaces
	 * the click listener.
	 */
	CustomPhoneDialog contactDialog;
	private void  showContactDialog(final String phone){
		if (contactDialog == null){
			contactDialog = new CustomPhoneDialog(this,R.style.popup_dialog_style);
		}
		Window window = contactDialog.getWindow();
		// Anchors the dialog to the bottom centre with its own animation style and lets an outside
		// touch dismiss it.
		window.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(m,null,null);
		contactDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		contactDialog.show();
		// The message view is hidden and the call button restyled after show(); the same number is
		// set as both support text and message text.
		contactDialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
		contactDialog.findViewById(R.id.dialog_call).setBackgroundResource(R.drawable.dialog_frame_round_bg);
		contactDialog.setTechSupportText(phone);
		contactDialog.setMessageText(phone);
		contactDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_call:
						Intent intent = new Intent();
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// places the call.
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
						contactDialog.dismiss();
						break;
					case R.id.dialog_cancle:
						contactDialog.dismiss();
						break;
					default:
						break;
				}

			}
		});
	}

	/**
	 * Compares the installed version code, as a string, with the last server version saved in
	 * AppPrefs. When hasNewVersion returns true the mark shows; otherwise it hides and a
	 * "main_new_mark" broadcast with no extras is sent.
	 */
	private void refreshCheckMark() {
		String serverVersion = AppPrefs.getVersionCode(this);
		String actualVersion = "" + WebViewHelper.getVersionCode(this);
		if (WebViewHelper.hasNewVersion(actualVersion, serverVersion)) {
			checkMarkIv.setVisibility(View.VISIBLE);
		} else {
			checkMarkIv.setVisibility(View.GONE);
			BroadcastUtils.sendBroadcast((Context)this,"main_new_mark",(Map) null);

		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the network call in
	 * doInBackground, so the progress dialog opened first is dismissed in handleVersionResult.
	 */
	public class CheckUpdateTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在检查更新..");

		}

		@Override
		protected String doInBackground(String... params) {
			return requestVersionInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleVersionResult(result);
		}

		/**
		 * Posts the installed version code and the channel "android" to the update endpoint. Any
		 * exception is printed and null is returned, which handleVersionResult then passes to
		 * SessionManager.
		 */
		protected String requestVersionInfo(String... params) {
			String result = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs
						.add(new BasicNameValuePair("version", "" + WebViewHelper
								.getVersionCode(context.getApplicationContext())));
				nameValuePairs.add(new BasicNameValuePair("channel", "android"));
				result = ApiClient.postRequest(ApiUrls.appVersionUpdate, nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Continues only when SessionManager accepts the response. A true "result" parses "data"
		 * into AppVersionInfo and offers the update only if it has a file path. A false one saves
		 * the server version from "data" and shows the up-to-date dialog. Either way the mark is
		 * then refreshed; any parse error is printed and skips the remaining steps.
		 */
		protected void handleVersionResult(String result) {
			dismissProgressDialog();
			boolean isValidResult = SessionManager.getInstance().handleResponseCode(AboutActivity.this, result);
			try {
				if (isValidResult) {
					JSONObject jsonObject = new JSONObject(result);
					boolean isTrue = jsonObject.getBoolean("result");
					if (isTrue) {
						String data = jsonObject.getString("data");

						final AppVersionInfo info = JsonUtils.<AppVersionInfo> fromJson(data, AppVersionInfo.class);
						if (!TextUtils.isEmpty(info.filePath)) {
							showUpdateDialog(info);
						}
					} else {
						JSONObject infoObj = new JSONObject(
								jsonObject.getString("data"));
						String serverVersion = infoObj.getString("version");
						// Saving this before refreshCheckMark makes the mark compare against the
						// latest server answer.
						AppPrefs.saveVersionCode(AboutActivity.this,serverVersion);
						showLatestVersionDialog();
					}
					refreshCheckMark();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 当前已是最新版本弹出的对话框
	 *
	 * */
	private void showLatestVersionDialog(){
		// Centred dialog that an outside touch or its confirm button closes.
		final CheckUpDialog checkUpDialog = new CheckUpDialog(this, R.style.popup_dialog_style);
		Window window = checkUpDialog.getWindow();
		window.setGravity( Gravity.CENTER);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(m,null,null);
		checkUpDialog.setCanceledOnTouchOutside(true);
		checkUpDialog.show();
		checkUpDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_product_sure:
						checkUpDialog.dismiss();
						break;
					default:
						break;
				}

			}

		});

	}
	/**
	 * 更新对话框
	 * @param info
     */
	private void showUpdateDialog(final AppVersionInfo info){
		final UpdateVersionDialog updateDialog = new UpdateVersionDialog(this, R.style.popup_dialog_style);
		Window window = updateDialog.getWindow();
		window.setGravity( Gravity.CENTER);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(m,null,null);
		// Neither back nor an outside touch closes it, so the user must press one of its buttons.
		updateDialog.setCancelable(false);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
		updateDialog.setContent(info.content);
		// An isForceUpdate of "1" hides the cancel button; any other value, including empty, keeps
		// it.
		if (!StringUtil.isEmpty((Object) info.isForceUpdate) && "1".equals(info.isForceUpdate)){
			updateDialog.setCancelVisibility(View.GONE);
		}
		updateDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_update:
					File file = new File(FileUtils2.downloadDir+"/"+R.string.update_file_name);
					// An APK already at the download path is installed directly; otherwise a
					// download starts when the application reports itself enabled.
					if (file.exists()){
						WebViewHelper.installApk(AboutActivity.this,file);
					}else{

						if (MainApplication.getInstance().getEnabled()){
							AppUpdater appUpdater = new AppUpdater(AboutActivity.this,info);
							appUpdater.start();
							ToastUtil.showShortToastNoGravity(AboutActivity.this, "更新文件正在下载，稍后会自动安装");
						}else{
							ToastUtil.showShortToastNoGravity(AboutActivity.this,"更新文件正在下载，稍后会自动安装");
						}
					}

				// For a forced update the dialog stays on screen after the update tap; otherwise
				// the tap also dismisses it.
				if (StringUtil.isEmpty((Object) info.isForceUpdate) || !"1".equals(info.isForceUpdate)){
					updateDialog.dismiss();
				}
				break;
			case R.id.btn_cancle:
				updateDialog.dismiss();
				break;
		}

	}

});

}
	/**
	 * Glide requires clearDiskCache on a background thread and clearMemory on the main thread.
	 * That is why file deletion and disk-cache clearing run in doInBackground while the memory
	 * caches are cleared in onPostExecute.
	 */
	private class ClearCacheTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog("正在清除缓存, 请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			return clearCacheInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onCacheCleared(result);
		}
		/**
		 * Deletes files under FileUtils2.rootDir, then clears the app's internal and external
		 * caches and Glide's disk cache, and returns "ok".
		 */
		protected String clearCacheInBackground(String... params) {
			File fileDir = new File(FileUtils2.rootDir);
			deleteFileRecursively(fileDir);
			CacheUtils.clearCache(MainApplication.getInstance());
			CacheUtils.clearExternalCache(MainApplication.getInstance());
			Glide.get(AboutActivity.this).clearDiskCache();
			return "ok";
		}

		protected void onCacheCleared(String result) {
			dismissProgressDialog();
			Glide.get(AboutActivity.this).clearMemory();
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			if (result != null && "ok".equals(result)) {
				ToastUtil.showShortToastNoGravity(AboutActivity.this, "清除缓存成功");
			} else {
				ToastUtil.showShortToastNoGravity(AboutActivity.this, "清除缓存失败");
			}
		}
	}
	/**
	 * Walks directories depth-first and deletes each plain file it reaches; the directories
	 * themselves are left in place.
	 */
	private void  deleteFileRecursively(File file){
		if (file.isDirectory()){
			File[] files = file.listFiles();
			for (int i = 0; i < files.length;i++){
				deleteFileRecursively(files[i]);
			}
		}else{
			file.delete();

		}
	}
	/**
	 * Confirmation dialog that only its buttons close. Confirm starts ClearCacheTask and
	 * dismisses; cancel just dismisses.
	 */
	private  void  showClearCacheDialog(){
		final NormalDialog normalDialog = new NormalDialog(this, R.style.popup_dialog_style);
		Window window = normalDialog.getWindow();
		window.setGravity( Gravity.CENTER);
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(m,null,null);
		normalDialog.setCancelable(false);
		normalDialog.setCanceledOnTouchOutside(false);
		normalDialog.show();
		normalDialog.setContentText("确定清空本地的缓存数据？（包括图片、语音、文件等缓存）？");
		normalDialog.setTitleText("提示!");
		normalDialog.setCancelText("取消");
		normalDialog.setDoneText("确定");
		normalDialog.setButtonsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.normal_dialog_done:
						new ClearCacheTask().execute("");
						normalDialog.dismiss();
						break;
					case R.id.normal_dialog_cancel:
						normalDialog.dismiss();
						break;
				}
			}
		});
	}
}
