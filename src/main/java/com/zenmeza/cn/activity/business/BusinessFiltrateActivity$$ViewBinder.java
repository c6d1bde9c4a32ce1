/*
 * Butter Knife binder for BusinessFiltrateActivity. bind looks up the empty-state layout and the
 * pull-to-refresh list by id in the source and stores them in the target's fields, failing if
 * either view is missing. unbind sets both fields back to null.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class BusinessFiltrateActivity$$ViewBinder<T extends BusinessFiltrateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.secret_order_null_layout, "field 'nullLayout'");
    target.nullLayout = finder.castView(view, R.id.secret_order_null_layout, "field 'nullLayout'");
    view = finder.findRequiredView(source, R.id.secret_order_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.secret_order_list, "field 'mPullRefreshListView'");
  }

  @Override public void unbind(T target) {
    target.nullLayout = null;
    target.mPullRefreshListView = null;
  }
}
