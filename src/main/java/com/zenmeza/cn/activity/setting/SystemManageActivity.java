/*
 * Menu screen whose two rows each open another settings screen: common addresses and the nearby
 * sign-in distance. One onClick handles both by view id, starting the target with a plain intent
 * that carries no extras and expects no result.
 */
package com.zenmeza.cn.activity.setting;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseBindActivity;

public class SystemManageActivity extends BaseBindActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_manage;
    }


    @OnClick({R.id.common_sign_layout,R.id.near_sign_layout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_sign_layout:
                //常用地址设置
                startActivity(new Intent(context , SystemCommonSignListActivity.class));
                break;
            case R.id.near_sign_layout:
                //附近打卡距离设置
                startActivity(new Intent(context , SystemNearPointSignDistanceActivity.class));
                break;
        }

    }
}
