/*
 * Connects FuzzySearchActivity's three bound fields to their views by id and routes clicks on the
 * search button to its no-argument onClick. findRequiredView fails when an id is absent from the
 * layout. unbind clears the fields so the activity no longer holds its views. The click handler is
 * a DebouncingOnClickListener, which drops a tap that arrives right after another.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class FuzzySearchActivity$$ViewBinder<T extends com.zenmeza.cn.activity.custom.FuzzySearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    view = finder.findRequiredView(source, R.id.base_listview, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.base_listview, "field 'mPullRefreshListView'");
    view = finder.findRequiredView(source, R.id.business_search_input, "field 'mBusinessSearchInput'");
    target.mBusinessSearchInput = finder.castView(view, R.id.business_search_input, "field 'mBusinessSearchInput'");
    view = finder.findRequiredView(source, R.id.business_search, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvError = null;
    target.mPullRefreshListView = null;
    target.mBusinessSearchInput = null;
  }
}
