/*
 * Login options dialog with register, fast-use, find-password and cancel rows. onCreate inflates
 * the layout at full width and wrapped height and looks up the four rows. setClickListener then
 * gives each row the same listener. It must be called after creation, and the listener must branch
 * on the view id: register, fast_use, find_pwd or cancel.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;

/**
 * 登录选择信息 Dialog
 */
public class LoginSelectDialog extends Dialog {

    private Context context;

    private LinearLayout registerButton;
    private LinearLayout fastUseButton;
    private LinearLayout findPwdButton;
    private LinearLayout cancelButton;

    public LoginSelectDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_select_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        registerButton = (LinearLayout)findViewById(R.id.register);
        fastUseButton = (LinearLayout)findViewById(R.id.fast_use);
        findPwdButton = (LinearLayout)findViewById(R.id.find_pwd);
        cancelButton = (LinearLayout)findViewById(R.id.cancel);
    }

    public void setClickListener(View.OnClickListener listener){

        // The order of attachment has no effect, because each setOnClickListener call simply
        // replaces that row's previous listener.
        registerButton.setOnClickListener(listener);
        fastUseButton.setOnClickListener(listener);
        findPwdButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

    }



}
