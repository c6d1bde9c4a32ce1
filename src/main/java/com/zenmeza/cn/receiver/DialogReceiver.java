/*
 * Turns broadcasts into dialogs: the "type" in the "value" bundle selects an error notice (1), a
 * renewal notice (2) or an update prompt (3), and any other type shows nothing. Each dialog is
 * built on the receiving context with its window manager attached, made non-cancelable and then
 * shown. The nested listeners keep the receiver and read its dialog fields when clicked. The error
 * button also logs out, the update button installs or downloads a package, and every button closes
 * its dialog.
 */
package com.zenmeza.cn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.igexin.sdk.PushManager;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.login.LoginActivity;
import com.zenmeza.cn.data.AliasStore;
import com.zenmeza.cn.dialog.NormalDialog;
import com.zenmeza.cn.dialog.UpdateVersionDialog;
import com.zenmeza.cn.entity.AppVersionInfo;
import com.zenmeza.cn.upload.AppUpdater;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.StringUtil;

import java.io.File;

public class DialogReceiver extends BroadcastReceiver {
	
	NormalDialog renewDialog;
	NormalDialog errorDialog;
	UpdateVersionDialog updateDialog;
	MainApplication app;
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Senders must attach a "value" bundle; a missing "type" defaults to 0, which matches no
		// case.
		Bundle bundle = intent.getBundleExtra("value");
		int type = bundle.getInt("type", 0);
		switch (type) {
		case 1:
			showErrorDialog(context, bundle.getString("msg"));
			break;
		case 2:
			showRenewDialog(context, bundle.getString("msg"));
			break;
		case 3:
			// All five values are read as strings; fileSize becomes a number only when the update
			// button starts a download.
			String filePath = bundle.getString("filePath");
			String fileName = bundle.getString("fileName");
			String content = bundle.getString("content");
			String fileSize = bundle.getString("fileSize");
			String isForceUpdate = bundle.getString("isForceUpdate");
			showUpdateDialog(context, filePath, fileName,content, fileSize, isForceUpdate);
			break;
		
		}
		
	}
	
	private void showErrorDialog(final Context context, String msg){
		// A dialog still on screen is dismissed and replaced, so repeated error broadcasts leave
		// only the newest message showing.
		if(errorDialog != null && errorDialog.isShowing()){
			errorDialog.dismiss();
			errorDialog = null;
		}
		errorDialog = new NormalDialog(context, R.style.popup_dialog_style); 
        Window window = errorDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager((WindowManager) context.getSystemService(context.WINDOW_SERVICE), null, null);
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        // The system-alert type lets the dialog appear from a receiver context with no activity
        // behind it, and it needs the SYSTEM_ALERT_WINDOW permission.
        errorDialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        errorDialog.show();
        
        errorDialog.setContentText(msg);
        errorDialog.setTitleText("错误提示!");
        errorDialog.setDoneText("我知道了");
        errorDialog.setCancelVisibility(View.GONE);
        errorDialog.setButtonsClickListener(new ErrorDismissListener(this,context));
	}
	
	private void showRenewDialog(final Context context, String msg){
		if(renewDialog != null && renewDialog.isShowing()){
			renewDialog.dismiss();
			renewDialog = null;
		}
		renewDialog = new NormalDialog(context, R.style.popup_dialog_style); 
        Window window = renewDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager((WindowManager) context.getSystemService(context.WINDOW_SERVICE), null, null);
        renewDialog.setCancelable(false);
        renewDialog.setCanceledOnTouchOutside(false);
        // Unlike the error and update dialogs, this one keeps the default window type.
        renewDialog.show();
        
        // msg is inserted as the expiry value inside the fixed notice text.
        renewDialog.setContentText("亲爱的用户: \n\r     您的帐户将于 " + msg + "到期, 为了不影响您的正常使用, 请联系管理员续费!");
        renewDialog.setTitleText("续费提示!");
        renewDialog.setDoneText("我知道了");
        renewDialog.setCancelVisibility(View.GONE);
        renewDialog.setButtonsClickListener(new RenewDismissListener(this));
	}
	
	public void showUpdateDialog(final Context context ,final String filePath,
			final String fileName,final String content,final String fileSize,final String isForceUpdate){
		app = MainApplication.getInstance();
		// Unlike the other two dialogs, a visible update dialog is kept and the new broadcast is
		// ignored.
		if (updateDialog == null || !updateDialog.isShowing()) {
	        updateDialog = new UpdateVersionDialog(context, R.style.popup_dialog_style); 
            Window window = updateDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowManager((WindowManager) context.getSystemService(context.WINDOW_SERVICE), null, null);
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
	        updateDialog.show();
	        updateDialog.setContent(content);
	        // Only the exact string "1" hides cancel; null, empty or any other value leaves it
	        // visible.
	        if(!StringUtil.isEmpty((Object) isForceUpdate)){
    			if("1".equals(isForceUpdate)){
    				updateDialog.setCancelVisibility(View.GONE);
    			}
    		}
	        updateDialog.setClickListener(new UpdateConfirmListener(this,fileName,context,filePath, fileSize));
		}
	}
	
	private void installApk(Context context, File file) {
		File apkFile = new File(file.getAbsolutePath());
		// If the file is missing, nothing is started.
		if (apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The package is shared through a FileProvider content URI under FileOpener.AUTHORITY,
			// and the read grant lets the installer open it. NEW_TASK is required to start an
			// activity from a non-activity context such as this receiver.
			intent.setDataAndType(FileProvider.getUriForFile(context, FileOpener.AUTHORITY, apkFile),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 登出
	 */
	final void logout(Context context) {
		// 端推退出绑定
		PushManager.getInstance().unBindAlias(context, UserCache.getUser(context).getUserId());
		// These steps read the user id, so they must run before UserCache.clearUser() below.
		AliasStore.init(context);
		AliasStore.save("", UserCache.getUser(context).getUserId());

		NotificationHelper.getInstance().cancelAllNotifications(context);
		AppPrefs.saveSession(context, null);
		UserCache.clearUser();

		// The login screen is started before the application exits. NEW_TASK is needed because the
		// context is not an activity.
		Intent login = new Intent(context, LoginActivity.class);
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(login);
		MainApplication.getInstance().exit();
	}

	/** Closing the error dialog logs the user out; nothing else ends it. */
	static class ErrorDismissListener implements View.OnClickListener {
		private final DialogReceiver receiver;
		private final Context context;

		ErrorDismissListener(DialogReceiver receiver, Context context) {
			this.receiver = receiver;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// The field is read at click time, so this dismisses whichever error dialog the
			// receiver holds now.
			receiver.errorDialog.dismiss();
			receiver.logout(context);
		}
	}

	/** Closes the renewal notice; nothing else ends it. */
	static class RenewDismissListener implements View.OnClickListener {
		private final DialogReceiver receiver;

		RenewDismissListener(DialogReceiver receiver) {
			this.receiver = receiver;
		}

		@Override
		public void onClick(View v) {
			receiver.renewDialog.dismiss();
		}
	}

	/** Update installs a package already downloaded, or starts its download. */
	static class UpdateConfirmListener implements View.OnClickListener {
		private final DialogReceiver receiver;
		private final String fileName;
		private final Context context;
		private final String filePath;
		private final String fileSize;

		UpdateConfirmListener(DialogReceiver receiver, String fileName, Context context, String filePath, String fileSize) {
			this.receiver = receiver;
			this.fileName = fileName;
			this.context = context;
			this.filePath = filePath;
			this.fileSize = fileSize;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_update) {
				// The package is looked up as downloadDir + "/" + fileName, and a file already
				// present is installed without a new download.
				File file = new File(FileUtils2.downloadDir + "/" + fileName);
				if (file.exists()) {
					receiver.installApk(context, file);
				} else if (MainApplication.getInstance().getEnabled()) {
					AppVersionInfo info = new AppVersionInfo();
					info.fileName = fileName;
					info.filePath = filePath;
					// An empty fileSize becomes 0. Otherwise it must be a decimal number, so
					// "2048" gives 2048, and any other text throws NumberFormatException before
					// the download starts.
					info.fileSize = StringUtil.isEmpty((Object) fileSize) ? 0 : Long.parseLong(fileSize);
					new AppUpdater(context, info).start();
				}
			}
			// Runs for every button, cancel included, so the dialog closes whatever was clicked.
			receiver.updateDialog.dismiss();
		}
	}
}
