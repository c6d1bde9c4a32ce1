/*
 * Binds the error text and the pull-to-refresh list of DraftsBoxActivity's layout to its fields,
 * failing if either id is absent, and nulls both on unbind.
 */
package com.zenmeza.cn.activity.workreport;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class DraftsBoxActivity$$ViewBinder<T extends DraftsBoxActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = (View) finder.findRequiredView(source, R.id.base_listview, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.base_listview, "field 'mPullRefreshListView'");
  }

  @Override public void unbind(T target) {
    target.tvError = null;
    target.mPullRefreshListView = null;
  }
}
