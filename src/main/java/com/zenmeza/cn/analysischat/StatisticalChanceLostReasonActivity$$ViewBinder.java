/*
 * Binds the lost-reason activity's WebView, the radio group that picks the chart and the two
 * "contain follow" views, and routes tips-button taps to onClick. On unbind it nulls the four
 * fields. The base binder runs first in both bind and unbind.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class StatisticalChanceLostReasonActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.StatisticalChanceLostReasonActivity> extends com.zenmeza.cn.analysischat.BaseStatisticalActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Required: if R.id.webview is absent from the layout, binding fails with an error that names
    // the webView field.
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.order_chart_tab_rg, "field 'rg'");
    // castView fails with a message naming 'rg' if the view under this id is not a RadioGroup.
    target.rg = finder.castView(view, R.id.order_chart_tab_rg, "field 'rg'");
    view = finder.findRequiredView(source, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    target.mContainFollowTv = finder.castView(view, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    view = finder.findRequiredView(source, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    target.mLayoutContainFollow = finder.castView(view, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    // The debouncing listener ignores taps that follow another too closely, so one tap sequence
    // yields one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // The WebView itself is not destroyed here; only the reference is cleared.
    target.webView = null;
    target.rg = null;
    target.mContainFollowTv = null;
    target.mLayoutContainFollow = null;
  }
}
