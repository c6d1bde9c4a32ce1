/*
 * Connects the three view fields of WeekDownWorkReportFragment to their layout views by resource
 * id, and clears them again. bind looks up each view as required, so a missing id fails at bind
 * time, and it casts each view to the field's type.
 */
package com.zenmeza.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class WeekDownWorkReportFragment$$ViewBinder<T extends WeekDownWorkReportFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_list_null_data, "field 'tv_error'");
    target.tv_error = finder.castView(view, R.id.item_list_null_data, "field 'tv_error'");
    view = finder.findRequiredView(source, R.id.secret_order_null_layout, "field 'nullLayout'");
    target.nullLayout = finder.castView(view, R.id.secret_order_null_layout, "field 'nullLayout'");
    view = finder.findRequiredView(source, R.id.secret_order_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.secret_order_list, "field 'mPullRefreshListView'");
  }

  /**
   * ButterKnife.unbind reaches this from the fragment's onDestroyView. After that the three fields
   * stay null until bind runs on a new view.
   */
  @Override public void unbind(T target) {
    target.tv_error = null;
    target.nullLayout = null;
    target.mPullRefreshListView = null;
  }
}
