/*
 * Binds OfficeRemindActivity's four annotated view fields to views looked up by id in the given
 * source, and routes clicks on the select layout to the activity's onClick; unbind sets the same
 * four fields back to null.
 */
package com.zenmeza.cn.activity.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListViewNew;

/**
 * Auto generated code.  Do not modify!
 */
public class OfficeRemindActivity$$ViewBinder<T extends OfficeRemindActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.select_audit_tv, "field 'selectAuditTv'");
        target.selectAuditTv = finder.castView(view, R.id.select_audit_tv, "field 'selectAuditTv'");
        // findRequiredView fails when an id is absent, so the layout must contain all four ids;
        // the description string names the field in that failure.
        view = finder.findRequiredView(source, R.id.select_layout, "field 'selectLayout' and method 'onClick'");
        target.selectLayout = finder.castView(view, R.id.select_layout, "field 'selectLayout'");
        // The debouncing listener suppresses repeated taps in quick succession before they reach
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClick(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
        target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
        view = finder.findRequiredView(source, R.id.base_listview, "field 'baseListview'");
        target.baseListview = finder.castView(view, R.id.base_listview, "field 'baseListview'");
    }

    @Override public void unbind(T target) {
        target.selectAuditTv = null;
        target.selectLayout = null;
        target.tvError = null;
        target.baseListview = null;
    }
}
