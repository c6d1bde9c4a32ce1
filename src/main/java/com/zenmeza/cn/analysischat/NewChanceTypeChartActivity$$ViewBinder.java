/*
 * Binds the chart activity's four layout views into its fields and clears them again. bind looks
 * up each id through the Finder as a required view, casts it into the matching target field, and
 * gives the tips icon a click listener that calls the target's no-argument onClick. unbind nulls
 * the same four fields, so the target must not touch them after unbinding.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class NewChanceTypeChartActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.NewChanceTypeChartActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.custom_type_tips, "field 'mCustomTypeTips' and method 'onClick'");
    target.mCustomTypeTips = finder.castView(view, R.id.custom_type_tips, "field 'mCustomTypeTips'");
    // ButterKnife's debouncing listener swallows a second click that arrives before the first has
    // been handled, so a fast double tap does not run onClick twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick();
        }
      });
    target.mTitleSelectFollowTv = finder.castView(finder.findRequiredView(source, R.id.title_select_follow_tv, "field 'mTitleSelectFollowTv'"), R.id.title_select_follow_tv, "field 'mTitleSelectFollowTv'");
    target.mTitleSelectFollow = finder.castView(finder.findRequiredView(source, R.id.title_select_follow, "field 'mTitleSelectFollow'"), R.id.title_select_follow, "field 'mTitleSelectFollow'");
    target.webView = finder.castView(finder.findRequiredView(source, R.id.order_chart_web_view, "field 'webView'"), R.id.order_chart_web_view, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.mCustomTypeTips = null;
    target.mTitleSelectFollowTv = null;
    target.mTitleSelectFollow = null;
    target.webView = null;
  }
}
