/*
 * Connects NewWeekWorkReportChartActivity to its layout for Butter Knife: bind looks up each view
 * by id in source, casts it into the matching target field, and gives four views a debounced click
 * listener that forwards to target.onClick, which switches on the view id. unbind clears the six
 * fields again so the activity stops holding its views.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class NewWeekWorkReportChartActivity$$ViewBinder<T extends NewWeekWorkReportChartActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // title_select_custom is both a bound field and a click source, so one lookup serves both; the
    // description string names both uses and appears in the error Butter Knife raises when a
    // required view is missing.
    view = finder.findRequiredView(source, R.id.title_select_custom, "field 'title_select_custom' and method 'onClick'");
    target.title_select_custom = finder.castView(view, R.id.title_select_custom, "field 'title_select_custom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.title_select_time_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_time_tv, "field 'title_select_time_tv'"), R.id.title_select_time_tv, "field 'title_select_time_tv'");
    target.title_select_custom_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_custom_tv, "field 'title_select_custom_tv'"), R.id.title_select_custom_tv, "field 'title_select_custom_tv'");
    target.title_select_has_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_has_tv, "field 'title_select_has_tv'"), R.id.title_select_has_tv, "field 'title_select_has_tv'");
    target.layout_error = finder.castView(finder.findRequiredView(source, R.id.order_chart_content_error, "field 'layout_error'"), R.id.order_chart_content_error, "field 'layout_error'");
    target.webView = finder.castView(finder.findRequiredView(source, R.id.order_chart_web_view, "field 'webView'"), R.id.order_chart_web_view, "field 'webView'");
    // The remaining three click targets only get listeners and are not stored on the target.
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.title_select_time, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.title_select_has, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Only the fields are nulled; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.title_select_custom = null;
    target.title_select_time_tv = null;
    target.title_select_custom_tv = null;
    target.title_select_has_tv = null;
    target.layout_error = null;
    target.webView = null;
  }
}
