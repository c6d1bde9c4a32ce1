/*
 * ButterKnife binder that fills three fields of a WeekWorkReportFragment from its inflated view,
 * failing with the quoted field name if an id is missing.
 */
package com.zenmeza.cn.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class WeekWorkReportFragment$$ViewBinder<T extends com.zenmeza.cn.fragment.WeekWorkReportFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_list_null_data, "field 'tv_error'");
    target.tv_error = finder.castView(view, R.id.item_list_null_data, "field 'tv_error'");
    view = finder.findRequiredView(source, R.id.secret_order_null_layout, "field 'nullLayout'");
    target.nullLayout = finder.castView(view, R.id.secret_order_null_layout, "field 'nullLayout'");
    view = finder.findRequiredView(source, R.id.secret_order_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.secret_order_list, "field 'mPullRefreshListView'");
  }

  /**
   * Clears the same three fields so the fragment no longer holds the destroyed views.
   */
  @Override public void unbind(T target) {
    target.tv_error = null;
    target.nullLayout = null;
    target.mPullRefreshListView = null;
  }
}
