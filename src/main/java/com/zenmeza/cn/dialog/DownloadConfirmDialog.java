/*
 * Wraps NormalDialog for a download prompt: message and confirm text go to NormalDialog's own
 * setters, and both buttons share one click handler that turns a click into down() or cancel().
 */
package com.zenmeza.cn.dialog;

import android.content.Context;
import android.view.View;

import com.zenmeza.cn.R;

/**
 * Download confirmation: a NormalDialog whose two buttons report to a DownloadConfirmListener.
 * Like NormalDialog, call the setters only after show().
 */
public class DownloadConfirmDialog extends NormalDialog {

    public interface DownloadConfirmListener {
        void down();

        void cancel();
    }

    public DownloadConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setMessageText(String message) {
        setContentText(message);
    }

    public void setConfirmText(String text) {
        setDoneText(text);
    }

    /**
     * Chooses by view id alone: a click on normal_dialog_done calls down(), and a click on any
     * other view routed here calls cancel(). A null listener only fails when a button is pressed.
     */
    public void setListener(final DownloadConfirmListener listener) {
        setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.normal_dialog_done) {
                    listener.down();
                } else {
                    listener.cancel();
                }
            }
        });
    }
}
