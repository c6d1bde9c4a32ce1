/*
 * Takes a broadcast carrying app version data as JSON, stored in a Bundle under "value" with the
 * key "data". It parses that into AppVersionInfo and shows an update prompt. The dialog is kept in
 * a field, so a second broadcast while it is still showing does nothing. The update button either
 * opens an already downloaded file, starts AppUpdater, or shows a toast, depending on storage
 * state and the application's enabled flag. Every update path then dismisses the dialog.
 */
package com.zenmeza.cn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.UpdateVersionDialog;
import com.zenmeza.cn.entity.AppVersionInfo;
import com.zenmeza.cn.upload.AppUpdater;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

import java.io.File;

/**
 * 是否需要更新版本
 */
public class CompatibleReceiver extends BroadcastReceiver {
    /**
     * Reused across broadcasts only for as long as this receiver instance exists.
     */
    UpdateVersionDialog updateDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取Intent中的Bundle对象
        Bundle bundle = intent.getBundleExtra("value");
        // 获取Bundle中的版本数据
        String json = bundle.getString("data");
        AppVersionInfo appVersionInfo = null;
        // A parse failure is only printed; appVersionInfo stays null and is still passed to
        // showUpdateDialog.
        try {
            appVersionInfo = JsonUtils.fromJson(json, AppVersionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
            showUpdateDialog(context, appVersionInfo);
    }

    public void showUpdateDialog(final Context context, final AppVersionInfo info) {
        // A new dialog is built only when none exists or the previous one has closed.
        if (updateDialog == null || !updateDialog.isShowing()) {
            updateDialog = UpdateVersionDialog.getInstance(context, R.style.popup_dialog_style);
            Window window = updateDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            // Window manager and window type are set before show(), because they apply when the
            // window is added.
            window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            updateDialog.show();

            updateDialog.setTitleText("升级提醒");
            updateDialog.setContent(info.content);

            // Only the exact string "1" hides the cancel button. Together with the non-cancelable
            // settings above, that leaves update as the only way out.
            if (!StringUtil.isEmpty((Object) info.isForceUpdate) && "1".equals(info.isForceUpdate)) {
                updateDialog.setCancelVisibility(View.GONE);
            }

            updateDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_update:
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                // Looks for info.fileName under FileUtils2.downloadDir. If the
                                // file is there it is opened rather than downloaded again.
                                File downloadFile = new File(FileUtils2.downloadDir + "/" + info.fileName);
                                if (downloadFile.exists()) {
                                    WebViewHelper.openFile(context, downloadFile);
                                } else {
                                    // When getEnabled() is true a new AppUpdater starts. When it
                                    // is false, a download is taken to be running already, and the
                                    // user is told it will install later.
                                    if (MainApplication.getInstance().getEnabled()) {
                                        AppUpdater app = new AppUpdater(context, info);
                                        app.start();
                                    } else {
                                        ToastUtil.showShortToastNoGravity(context, "更新文件正在下载，稍后会自动安装");
                                    }
                                }
                            } else {
                                ToastUtil.showShortToastNoGravity(context, "SD卡不存在, 无法下载更新程序");
                            }
                            // Dismissed on every update path, including when external storage is
                            // not mounted.
                            updateDialog.dismiss();
                            break;
                        case R.id.btn_cancle:
                            updateDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
