/*
 * Delete-confirmation dialog whose message text is set by the caller and whose delete and cancel
 * buttons share one click listener. onCreate inflates the content and finds the views, with the
 * window at full width and wrapped height. setClickListener and setDeleteText touch those views,
 * so they must be called after the dialog has been created.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class DeleteMsgDialog extends Dialog {

    private TextView deleteText;
    private LinearLayout deleteButton;
    private LinearLayout cancelButton;

    public DeleteMsgDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_delete_msg_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        deleteButton = (LinearLayout)findViewById(R.id.dialog_delete_msg_btn);
        cancelButton = (LinearLayout)findViewById(R.id.dialog_delete_msg_cancel);
        deleteText = (TextView)findViewById(R.id.dialog_delete_msg_deltext);
    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setClickListener(View.OnClickListener listener){
        // Both buttons get the same listener, which tells them apart by view id:
        // dialog_delete_msg_btn versus dialog_delete_msg_cancel.
        deleteButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * 设置提示消息
     * @param msg
     */
    public void setDeleteText(String msg){
        deleteText.setText(msg);
    }

}
