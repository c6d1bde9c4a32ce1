/*
 * Binds the settings screen's view fields and click handlers from a view source, and clears those
 * fields on unbind. For each field, bind looks up the id with findRequiredView, which fails
 * instead of returning null when the view is missing, then casts the view to the field's type and
 * stores it on the target. Four clickable views then get debounced listeners that all forward to
 * target.onClick, which tells them apart by view id. unbind nulls the six fields but leaves the
 * click listeners attached to their views.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.MyGridView;

public class ChatSettingActivity$$ViewBinder<T extends ChatSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string passed with each lookup only names the field in the error raised
        // when the id is not found in the layout.
        target.title_count = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_count, "field " +
                "'title_count'"), R.id.title_count, "field 'title_count'");
        target.mAvatarGridView = (MyGridView) finder.castView((View) finder.findRequiredView(source, R.id.avatar_grid, "field " +
                "'mAvatarGridView'"), R.id.avatar_grid, "field 'mAvatarGridView'");
        target.group_name_tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.group_name_tv, "field " +
                "'group_name_tv'"), R.id.group_name_tv, "field 'group_name_tv'");
        target.group_num_tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.group_num_tv, "field " +
                "'group_num_tv'"), R.id.group_num_tv, "field 'group_num_tv'");
        target.group_setting_top = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id
                .group_setting_top, "field 'group_setting_top'"), R.id.group_setting_top, "field" + " " +
                "'group_setting_top'");
        target.group_setting_notice = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id
                .group_setting_notice, "field 'group_setting_notice'"), R.id.group_setting_notice, "field" + " " +
                "'group_setting_notice'");
        // DebouncingOnClickListener drops clicks that arrive too soon after the previous one, so a
        // double tap cannot start an action such as quitting twice.
        view = (View) finder.findRequiredView(source, R.id.layout_group_name, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.clear_chat_history, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.quit_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.disable_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the fields are released; the views keep their listeners, which still point at the
     * target.
     */
    @Override
    public void unbind(T target) {
        target.title_count = null;
        target.mAvatarGridView = null;
        target.group_name_tv = null;
        target.group_num_tv = null;
        target.group_setting_top = null;
        target.group_setting_notice = null;
    }
}
