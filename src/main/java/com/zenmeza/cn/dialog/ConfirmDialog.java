/*
 * Shows a full-width confirmation dialog for the content string given at construction, with a
 * label prefixed when the string looks like a web address or a phone reference. The string is only
 * put into the view in onCreate, which runs when the dialog is first shown. The buttons are also
 * looked up there, so setClickListener must be called after show(). One listener serves both
 * buttons, and callers tell them apart by the clicked view's id.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class ConfirmDialog extends Dialog {

    private Context context;
    private Button doneButton, cancelButton;
    private TextView contentView;
    private String title, content;

    private View.OnClickListener clickListener;

    public ConfirmDialog(Context context, int themeResId, String title, String content) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adapter_info_dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        doneButton = (Button) findViewById(R.id.order_audit_dialog_done);
        cancelButton = (Button) findViewById(R.id.order_audit_dialog_cancel);
        contentView= (TextView) findViewById(R.id.content);
        // Prefix the content with the action it leads to
        if (content.contains("http://")) {
            content = "打开网页:" + content;
        } else if (content.contains("tel")) {
            content = "拨打电话:" + content;
        }
            contentView.setText(content);

    }

    /**
     * The listener is stored and attached to both buttons at once. Neither button dismisses the
     * dialog unless the listener calls dismiss().
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        doneButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);

    }

}
