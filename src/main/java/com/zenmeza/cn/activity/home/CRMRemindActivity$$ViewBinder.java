/*
 * Generated ButterKnife binder that connects CRMRemindActivity's four view fields to views in the
 * inflated layout, and clears them again when the activity is unbound. bind looks up each required
 * view by id, casts it and stores it on the target. unbind sets the same fields to null.
 */
package com.zenmeza.cn.activity.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListViewNew;

public class CRMRemindActivity$$ViewBinder<T extends CRMRemindActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_audit_tv, "field 'selectAuditTv'");
    target.selectAuditTv = finder.castView(view, R.id.select_audit_tv, "field 'selectAuditTv'");
    // findRequiredView throws if the id is absent, so every id bound here must exist in the
    // activity's layout.
    view = finder.findRequiredView(source, R.id.select_layout, "field 'selectLayout' and method 'onClick'");
    target.selectLayout = finder.castView(view, R.id.select_layout, "field 'selectLayout'");
    // The debouncing listener drops rapid repeat taps before forwarding the click to the
    // activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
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
