/*
 * Copies three views of an inflated layout into the matching fields of a DayDownWorkReportFragment
 * and clears them again. bind runs first and looks up each id as a required view before casting it
 * to the field's type; unbind undoes that afterwards.
 */
package com.zenmeza.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class DayDownWorkReportFragment$$ViewBinder<T extends DayDownWorkReportFragment> implements ButterKnife.ViewBinder<T> {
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
   * Nulling the fields lets the fragment's async callbacks detect a destroyed view by checking for
   * null.
   */
  @Override public void unbind(T target) {
    target.tv_error = null;
    target.nullLayout = null;
    target.mPullRefreshListView = null;
  }
}
