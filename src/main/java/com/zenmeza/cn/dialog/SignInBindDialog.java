/*
 * Message dialog whose body text and button set are fixed at construction. initViews, run from
 * onCreate, writes the content string. When type is "1", it leaves only the cancel button,
 * relabeled as a confirmation. Both buttons share one listener attached after showing.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeza.cn.R;

public class SignInBindDialog extends Dialog {

    private Context context;
    /**
     * type selects the button layout; content is the body text, shown as given.
     */
    private String type, content;
    private View.OnClickListener clickListener;
    private Button doneButton, cancelButton;
    private TextView contentView;

    public SignInBindDialog(Context context, int theme, String type, String content) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_bind_dialog);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        doneButton = (Button) findViewById(R.id.order_audit_dialog_done);
        cancelButton = (Button) findViewById(R.id.order_audit_dialog_cancel);
        contentView = (TextView) findViewById(R.id.content);
        // Only the exact string "1" collapses the dialog to one button; any other value keeps
        // both, and a null type throws NullPointerException here.
        if (type.equals("1")) {
            doneButton.setVisibility(View.GONE);
            cancelButton.setText("确定");
        }
        contentView.setText(content);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        doneButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);
    }
}
