/*
 * Binds the fragment's three view fields to views found by ID in the given source, and clears them
 * on unbind. Each lookup uses findRequiredView, so a layout missing any of these IDs fails binding
 * with an error naming the field. castView then converts the found View to the field's declared
 * type.
 */
package com.zenmeza.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class DayWorkReportFragment$$ViewBinder<T extends DayWorkReportFragment> implements ButterKnife.ViewBinder<T> {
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
   * Nulling the fields drops the fragment's view references when ButterKnife.unbind is called.
   */
  @Override public void unbind(T target) {
    target.tv_error = null;
    target.nullLayout = null;
    target.mPullRefreshListView = null;
  }
}
