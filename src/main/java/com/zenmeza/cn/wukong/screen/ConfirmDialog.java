/*
 * Keeps a single waiting dialog in a static field shared by all callers. showProgress first
 * dismisses any dialog still tracked, so at most one is held, and dismissProgress closes it and
 * forgets it. show, dismiss and onRequestFailed only call these two. The yes/no dialog does not
 * use that field. The current user id comes from the IM login service, and the name comes from the
 * app's cached user.
 */
package com.zenmeza.cn.wukong.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.wukong.auth.AuthService;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.upload.UserCache;

/**
 * The chat screens' dialogs: one shared waiting dialog (show/dismiss, showProgress/dismissProgress)
 * and a yes/no confirmation, plus who the current chat user is.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Null whenever no waiting dialog is tracked.
     */
    private static ProgressDialog progressDialog;

    public static void show(Context context, String message) {
        showProgress(context, message);
    }

    public static void showProgress(Context context, String message) {
        dismissProgress();
        // A finishing activity gets no dialog. The call returns with nothing tracked, so a later
        // dismiss has nothing to do.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The dialog cannot be cancelled by the user, so it stays on screen until some caller
        // reaches dismissProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {
        dismissProgress();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window is already gone with its activity
                }
            }
            // The field is cleared even when the dialog was no longer showing, so the next
            // showProgress starts from nothing.
            progressDialog = null;
        }
    }

    /** Drops the waiting dialog without touching its window (its activity may be gone). */
    public static void clear() {
        progressDialog = null;
    }

    public static void onRequestFailed() {
        dismissProgress();
    }

    public static void show(Context context, String message, final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; OK then only closes the dialog. Cancel has no
                        // listener and only closes it.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The IM open id of the logged-in user; it is the app's user id. */
    public static long getCurrentUserId() {
        return AuthService.getInstance().getOpenId();
    }

    public static String getCurrentUserName() {
        User user = UserCache.getUser(MainApplication.getInstance());
        // Returns an empty string, never null, when no user is cached.
        return user == null ? "" : user.getUserName();
    }
}
