/*
 * Shows and dismisses app dialogs through a lazily created singleton that keeps no other state.
 * The two loading variants place a LoadingDialog near the top of the screen and return it, so the
 * caller holds the only reference and later passes it to dismissDialog. showConfirmDialog shows a
 * centered NormalDialog with fixed delete-confirmation texts and reports only a confirm press
 * through ConfirmListener.
 */
package com.zenmeza.cn.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.NormalDialog;

/**
 * Dialog控制类
 */
public class DialogManager {

    private static DialogManager instance;

    private DialogManager() {
    }

    /**
     * The instance is created on the first call and reused by every later one.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * 显示加载提示框
     *
     * @param context
     * @return
     */
    public LoadingDialog showTipDialog(Context context, String msg) {

        final LoadingDialog dialog = new LoadingDialog(context,
                R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = window.getAttributes();
        // LayoutParams.y is in pixels and, with TOP gravity, moves the dialog 60 pixels down from
        // the top edge.
        lp.y = 60;
        window.setAttributes(lp);
        window.setWindowManager(wm, null, null);
        // Outside touches are ignored, so closing the loading dialog is left to the caller through
        // dismissDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // A null or empty message leaves the dialog's own default text in place.
        if (msg != null && !msg.equals("")) {
            dialog.setMessage(msg);
        }
        return dialog;

    }

    /**
     * Same placement and behaviour as showTipDialog, without setting a message.
     */
    public LoadingDialog showDialog(Context context) {

        final LoadingDialog dialog = new LoadingDialog(context,
                R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 60;
        window.setAttributes(lp);
        window.setWindowManager(wm, null, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;

    }

    public void dismissDialog(Dialog dialog) {
        // Does nothing for null or an already hidden dialog, so it can be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 确认删除Dialog
     *
     * @param context
     * @param listener
     */
    public void showConfirmDialog(final Context context, final ConfirmListener listener) {

        final NormalDialog dialog = new NormalDialog(context,
                R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);
        // Back press and outside touches both close the dialog without calling the listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final String title = "温馨提示!";
        final String content = "确定要删除吗？";
        final String cancelText = "取消";
        final String doneText = "确定";
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setCancelText(cancelText);
        dialog.setDoneText(doneText);
        dialog.setTitleVisibility(View.VISIBLE);
        dialog.setButtonsClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.normal_dialog_done:
                        // The listener runs before dismiss; the cancel button below only
                        // dismisses.
                        listener.onConfirm();
                        dialog.dismiss();
                        break;
                    case R.id.normal_dialog_cancel:
                        dialog.dismiss();
                        break;
                }

            }
        });

    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
