/*
 * Binds ModifyGroupChatNameActivity's views: bind fills et_new_name from R.id.et_new_name and
 * sends clicks on R.id.add_save to the target's onClick, and unbind clears the field.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class ModifyGroupChatNameActivity$$ViewBinder<T extends ModifyGroupChatNameActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_new_name, "field 'et_new_name'");
        target.et_new_name = finder.castView(view, R.id.et_new_name, "field 'et_new_name'");
        view = finder.findRequiredView(source, R.id.add_save, "method 'onClick'");
        // The debouncing listener drops repeat clicks that arrive before it re-enables, so a quick
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override public void unbind(T target) {
        target.et_new_name = null;
    }
}
