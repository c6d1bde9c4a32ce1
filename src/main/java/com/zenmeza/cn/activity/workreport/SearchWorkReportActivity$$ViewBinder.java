/*
 * Assigns the activity's tvError and mPullRefreshListView fields from views looked up by ID in the
 * given source, and sets both back to null on unbind so the activity no longer refers to those
 * views.
 */
package com.zenmeza.cn.activity.workreport;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class SearchWorkReportActivity$$ViewBinder<T extends SearchWorkReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails, naming the quoted field, when the ID is not found.
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.base_listview, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.base_listview, "field 'mPullRefreshListView'");
  }

  @Override public void unbind(T target) {
    target.tvError = null;
    target.mPullRefreshListView = null;
  }
}
