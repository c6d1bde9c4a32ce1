/*
 * Binds and releases the pull-to-refresh view of NewStatisticalAnalysisFragment for ButterKnife:
 * bind finds the required dynamic_detail_content view in the source, casts it and stores it in
 * pullToRefreshScrollView, and unbind sets that field back to null.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshScrollView;

public class NewStatisticalAnalysisFragment$$ViewBinder<T extends NewStatisticalAnalysisFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dynamic_detail_content, "field 'pullToRefreshScrollView'");
    target.pullToRefreshScrollView = finder.castView(view, R.id.dynamic_detail_content, "field 'pullToRefreshScrollView'");
  }

  @Override public void unbind(T target) {
    target.pullToRefreshScrollView = null;
  }
}
