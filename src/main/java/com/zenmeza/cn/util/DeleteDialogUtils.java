/*
 * Shows a bottom-anchored, animated delete confirmation dialog that closes on an outside touch.
 * The confirm button calls the caller's DeleteConfirmListener and then dismisses; the cancel
 * button only dismisses, and no callback reports a cancel.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.DeleteMsgDialog;

/**
 * 删除Dialog
 */

public class DeleteDialogUtils {
    /**
     * 确认删除Dialog
     *
     * @param context
     * @param listener
     */
    public static void showDeleteConfirmDialog(final Context context, final DeleteConfirmListener listener) {
        final DeleteMsgDialog dialog = new DeleteMsgDialog(context,
                R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);

        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setDeleteText("确认删除吗？");
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_delete_msg_btn:
                        // The listener runs before dismiss(), so its code executes while the
                        // dialog is still on screen.
                        listener.onClick();
                        dialog.dismiss();
                        break;
                    case R.id.dialog_delete_msg_cancel:
                        dialog.dismiss();
                        break;
                }

            }
        });

    }

    /**
     * Callback with no arguments, invoked only when the confirm button is pressed.
     */
    public interface DeleteConfirmListener {
        void onClick();
    }
}
