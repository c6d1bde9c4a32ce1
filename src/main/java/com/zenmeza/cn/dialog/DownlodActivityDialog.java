/*
 * Shows an update prompt as a dialog-styled activity, with the release notes taken from the
 * AppVersionInfo passed as the "bean" extra. Confirming installs an APK that has already been
 * downloaded, or otherwise starts an AppUpdater. When isForceUpdate is "1", the cancel button is
 * hidden and the screen stays open after confirming. The back key is consumed unless isForceUpdate
 * is exactly "0".
 */
package com.zenmeza.cn.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.AppVersionInfo;
import com.zenmeza.cn.upload.AppUpdater;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.io.File;

@SuppressLint("NewApi")
public class DownlodActivityDialog extends Activity implements View.OnClickListener {

	private TextView contentText;
	private Button doneButton, cancelButton;
	AppVersionInfo versionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_up_activity_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// An outside touch does not close the prompt.
		setFinishOnTouchOutside(false);
		versionInfo = (AppVersionInfo) getIntent().getSerializableExtra("bean");
		initViews();

		if ("1".equals(versionInfo.isForceUpdate)) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		contentText = (TextView) findViewById(R.id.dialog_webview);
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentText.setText(versionInfo.content);
		doneButton = (Button) findViewById(R.id.dialog_product_done);
		cancelButton = (Button) findViewById(R.id.dialog_product_cancel);
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dialog_product_done:
			// Confirming needs mounted external storage; otherwise only a toast is shown and the
			// screen stays.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(FileUtils2.downloadDir + "/" + versionInfo.fileName);
				// If the file is already in the download directory, it is installed directly;
				// otherwise either an AppUpdater is started or a toast says the download is
				// underway, depending on the application's getEnabled flag.
				if (file.exists()) {
					WebViewHelper.installApk(this, file);
				} else if (MainApplication.getInstance().getEnabled()) {
					new AppUpdater(DownlodActivityDialog.this, versionInfo).start();
				} else {
					ToastUtil.showShortToastNoGravity(DownlodActivityDialog.this, "更新文件正在下载，稍后会自动安装");
				}

				// Closes for a missing or non-"1" flag, so a forced update keeps the prompt on
				// screen.
				if (StringUtil.isEmpty((Object) versionInfo.isForceUpdate) || !"1".equals(versionInfo.isForceUpdate)) {
					finish();
				}
			} else {
				ToastUtil.showShortToastNoGravity(DownlodActivityDialog.this, "SD卡不存在, 无法下载更新程序");
			}
			break;
		case R.id.dialog_product_cancel:
			AppPrefs.saveUpdateVersionFlag(DownlodActivityDialog.this, 1);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press, null or "1" both consume the key; only "0" lets back close the
		// prompt. Repeated presses go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return !"0".equals(versionInfo.isForceUpdate);
		}
		return super.onKeyDown(keyCode, event);
	}

}
