/*
 * Adds one binding on top of the base activity binder's bindings. A click on the tips view calls
 * the activity's onClick, through ButterKnife's debouncing listener.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import com.zenmeza.cn.R;

public class StatisticalSubActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.StatisticalSubActivity>
        extends com.zenmeza.cn.analysischat.BaseStatisticalActivity$$ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // The parent bindings run first, so the inherited fields are bound before this subclass
        // attaches its own listener.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
        // The debouncing listener drops clicks that come in quick succession, so the tips dialog
        // is not opened twice.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.onClick();
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);

    }
}
