/*
 * Wires the month work report chart screen's views into its fields and sends clicks on four of
 * them to its single onClick handler. bind looks up each id through the finder, which throws with
 * the given description when a required view is absent. It casts the view into the target's field
 * and, for clickable ids, attaches a debouncing listener that forwards to target.onClick. unbind
 * clears the seven view fields but leaves the click listeners on the views.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class NewMonthWorkReportChartActivity$$ViewBinder<T extends NewMonthWorkReportChartActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup that also needs a click listener, so the view is found only once per
    // id.
    View view;
    view = finder.findRequiredView(source, R.id.title_select_custom, "field 'title_select_custom' and method 'onClick'");
    target.title_select_custom = finder.castView(view, R.id.title_select_custom, "field 'title_select_custom'");
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so one double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_select_has, "field 'title_select_has' and method 'onClick'");
    target.title_select_has = finder.castView(view, R.id.title_select_has, "field 'title_select_has'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title_select_time_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_time_tv, "field 'title_select_time_tv'"), R.id.title_select_time_tv, "field 'title_select_time_tv'");
    target.title_select_custom_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_custom_tv, "field 'title_select_custom_tv'"), R.id.title_select_custom_tv, "field 'title_select_custom_tv'");
    target.title_select_has_tv = finder.castView(finder.findRequiredView(source, R.id.title_select_has_tv, "field 'title_select_has_tv'"), R.id.title_select_has_tv, "field 'title_select_has_tv'");
    target.layout_error = finder.castView(finder.findRequiredView(source, R.id.order_chart_content_error, "field 'layout_error'"), R.id.order_chart_content_error, "field 'layout_error'");
    target.webView = finder.castView(finder.findRequiredView(source, R.id.order_chart_web_view, "field 'webView'"), R.id.order_chart_web_view, "field 'webView'");
    // These two ids have no field in the activity, only a click binding, so the found view is not
    // stored.
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_select_time, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; after this the activity must not touch these views until bind
   * runs again.
   */
  @Override
  public void unbind(T target) {
    target.title_select_custom = null;
    target.title_select_has = null;
    target.title_select_time_tv = null;
    target.title_select_custom_tv = null;
    target.title_select_has_tv = null;
    target.layout_error = null;
    target.webView = null;
  }
}
