/*
 * Edits a group name: initViews fills the text box from the "name" extra with the cursor at the
 * end, and onClick returns the trimmed text as "et_new_name" with RESULT_OK, rejecting blank input
 * with a toast.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;

public class ModifyGroupChatNameActivity extends BaseBindActivity {

    @Bind(R.id.et_new_name)
    EditText et_new_name;


    @Override
    public int getLayoutId() {
        return R.layout.de_ac_update_name;
    }

    @OnClick(R.id.add_save)
    @Override
    public void onClick(View v) {
        // Input of only spaces trims to empty and is rejected without finishing.
        if(TextUtils.isEmpty(et_new_name.getText().toString().trim())){
            showToast("讨论组名称不能为空！");
            return;
        }
        Intent data=new Intent();
        data.putExtra("et_new_name",et_new_name.getText().toString().trim());
        setResult(RESULT_OK,data);
        finish();
    }


    @Override
    public void initViews() {
        String name = getIntent().getStringExtra("name");
        et_new_name.setText(name);
        // The "name" extra must be present; selecting at name.length() puts the cursor after the
        // last character.
        et_new_name.setSelection(name.length());
    }
}
