/*
 * Connects the subordinate-list layout to WorkReportDownActivity's list, side bar and "all
 * reports" text fields. Three views share the activity's onClick(), which takes no argument, so
 * every one of them triggers the same action. unbind clears only the three field references.
 */
package com.zenmeza.cn.activity.workreport;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class WorkReportDownActivity$$ViewBinder<T extends com.zenmeza.cn.activity.workreport.WorkReportDownActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The list and side bar are field-only; the activity attaches its own item listener to the
        // list.
        view = finder.findRequiredView(source, R.id.contact_select_lv, "field 'mContactSelectLv'");
        target.mContactSelectLv = finder.castView(view, R.id.contact_select_lv, "field 'mContactSelectLv'");
        view = finder.findRequiredView(source, R.id.contact_select_sideBar, "field 'mContactSelectSideBar'");
        target.mContactSelectSideBar = finder.castView(view, R.id.contact_select_sideBar, "field 'mContactSelectSideBar'");
        view = finder.findRequiredView(source, R.id.tv_all_custom, "field 'mTvAllCustom' and method 'onClick'");
        target.mTvAllCustom = finder.castView(view, R.id.tv_all_custom, "field 'mTvAllCustom'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // onClick() takes no view, so the handler cannot tell which of the three views was
                // tapped.
                target.onClick();
            }
        });

        // These two views get listeners but no field references.
        view = finder.findRequiredView(source, R.id.depart_select_layout, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_intentto, "method 'onClick'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    /**
     * Only fields are cleared; the click listeners stay on their views.
     */
    @Override
    public void unbind(T target) {
        target.mContactSelectLv = null;
        target.mContactSelectSideBar = null;
        target.mTvAllCustom = null;
    }
}
