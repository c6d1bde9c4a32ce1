/*
 * Butter Knife binder that first binds the base screen's views through super.bind, then looks up
 * the webview and error views by id and casts them into the activity's fields. unbind clears the
 * base fields and then these two.
 */
package com.zenmeza.cn.activity.financial;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class FinancePlanRecordActivity$$ViewBinder<T extends com.zenmeza.cn.activity.financial.FinancePlanRecordActivity> extends com.zenmeza.cn.activity.financial.BaseFinanceActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the layout has no view with this id, so both ids must exist in the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.error, "field 'error'");
    target.error = finder.castView(view, R.id.error, "field 'error'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.webview = null;
    target.error = null;
  }
}
