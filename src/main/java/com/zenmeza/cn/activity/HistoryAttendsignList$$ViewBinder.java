/*
 * Copies the tv_error and listview views into the target activity's tvError and
 * mPullRefreshListView fields; findRequiredView fails when either view is absent from the layout.
 */
package com.zenmeza.cn.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class HistoryAttendsignList$$ViewBinder<T extends HistoryAttendsignList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.listview, "field 'mPullRefreshListView'");
  }

  /**
   * Clears both fields set by bind, so the target keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.tvError = null;
    target.mPullRefreshListView = null;
  }
}
