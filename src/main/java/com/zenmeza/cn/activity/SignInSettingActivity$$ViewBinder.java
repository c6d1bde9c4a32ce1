/*
 * Binds SignInSettingActivity's views through ButterKnife. bind looks up three required views and
 * stores them in the activity's fields. It then attaches click listeners to three layouts, and all
 * of them forward to the activity's single onClick, which tells them apart by view id. unbind
 * clears only the stored fields, so the listeners stay on the views.
 */
package com.zenmeza.cn.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SignInSettingActivity$$ViewBinder<T extends SignInSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // 设备签到设置，点击绑定用户
        view = finder.findRequiredView(source, R.id.sitting_sp_down_name, "field 'mBindView'");
        target.mBindView = finder.castView(view, R.id.sitting_sp_down_name, "field 'mBindView'");
        view = finder.findRequiredView(source, R.id.sign_setting_layout, "field 'signSettingLayout'");
        target.signSettingLayout = finder.castView(view, R.id.sign_setting_layout, "field 'signSettingLayout'");
        view = finder.findRequiredView(source, R.id.setting_up_down, "field 'setting_up_down'");
        target.setting_up_down = finder.castView(view, R.id.setting_up_down, "field 'setting_up_down'");
        // 设备签到设置，绑定用户
        view = finder.findRequiredView(source, R.id.sign_setting_see_bind_layout, "method 'onClick'");
        // DebouncingOnClickListener ignores taps that arrive before the previous tap has been
        // handled, so a quick double tap on the bind row starts one request, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // 设备签到设置，查看常用签到地址
        view = finder.findRequiredView(source, R.id.common_sign_layout, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.near_sign_layout, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mBindView = null;
        target.signSettingLayout = null;
        target.setting_up_down = null;
    }
}
