/*
 * Displays one scrollable message with an OK button that closes the dialog. The text comes from
 * the constructor and is applied in onCreate, after ButterKnife has filled the message field.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;

public class TipsDialog extends Dialog {
    private String text;
    @Bind(R.id.content)
    TextView message;

    public TipsDialog(Context context, String text,int dialogTheme) {
        super(context, dialogTheme);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_dialog);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Must come after setContentView, because binding looks up views in the inflated layout.
        // It must also come before showText, which uses the bound field.
        ButterKnife.bind(this);
        showText();
    }

    private void showText() {
        message.setText(text);
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @OnClick(R.id.btn_ok)
    public void onClick(){
        dismiss();
    }
}
