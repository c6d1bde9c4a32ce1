/*
 * Wires MyAuditRemindActivity's filter label, filter layout, error text and pull-to-refresh list
 * to its fields by id. Only the filter layout gets a click listener, and it forwards to the
 * activity's onClick. A missing id fails in findRequiredView with the quoted description.
 */
package com.zenmeza.cn.activity.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class MyAuditRemindActivity$$ViewBinder<T extends MyAuditRemindActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_audit_tv, "field 'selectAuditTv'");
    target.selectAuditTv = finder.castView(view, R.id.select_audit_tv, "field 'selectAuditTv'");
    view = finder.findRequiredView(source, R.id.select_audit_layout, "field 'selectAuditLayout' and method 'onClick'");
    target.selectAuditLayout = finder.castView(view, R.id.select_audit_layout, "field 'selectAuditLayout'");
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

  /**
   * Clears the four field references only. The filter layout's click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.selectAuditTv = null;
    target.selectAuditLayout = null;
    target.tvError = null;
    target.baseListview = null;
  }
}
