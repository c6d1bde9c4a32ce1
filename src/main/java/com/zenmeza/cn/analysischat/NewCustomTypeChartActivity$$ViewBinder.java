/*
 * Binds the chart screen's views and click handlers onto a NewCustomTypeChartActivity. bind looks
 * up six views by resource id and stores them in the target's fields, then attaches debounced
 * click listeners to four more views. Three title-bar areas go to onClick(View) and the tips view
 * goes to the no-argument onClick(). unbind clears only the six field references and leaves the
 * click listeners on their views.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class NewCustomTypeChartActivity$$ViewBinder<T extends NewCustomTypeChartActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call passes a description string that ButterKnife puts into its error if
   * the id is missing from the inflated layout. The view is then cast into the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_select_time_tv, "field 'title_select_time_tv'");
    target.title_select_time_tv = finder.castView(view, R.id.title_select_time_tv, "field 'title_select_time_tv'");
    view = finder.findRequiredView(source, R.id.title_select_custom_tv, "field 'title_select_custom_tv'");
    target.title_select_custom_tv = finder.castView(view, R.id.title_select_custom_tv, "field 'title_select_custom_tv'");
    view = finder.findRequiredView(source, R.id.title_select_has_tv, "field 'title_select_has_tv'");
    target.title_select_has_tv = finder.castView(view, R.id.title_select_has_tv, "field 'title_select_has_tv'");
    view = finder.findRequiredView(source, R.id.order_chart_tab_rg, "field 'rg'");
    target.rg = finder.castView(view, R.id.order_chart_tab_rg, "field 'rg'");
    view = finder.findRequiredView(source, R.id.order_chart_content_error, "field 'layout_error'");
    target.layout_error = finder.castView(view, R.id.order_chart_content_error, "field 'layout_error'");
    view = finder.findRequiredView(source, R.id.order_chart_web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.order_chart_web_view, "field 'webView'");
    // The time, subordinate-flag and user areas all go to the same onClick(View), which tells them
    // apart by view id. DebouncingOnClickListener drops a second tap that arrives before the first
    // one has been handled.
    view = finder.findRequiredView(source, R.id.title_select_time, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_select_has, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_select_custom, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    // The tips view calls the no-argument onClick overload, which shows the explanation dialog
    // rather than a selection popup.
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick();
      }
    });
  }

  /**
   * Only the field references are cleared here. The listeners attached in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.title_select_time_tv = null;
    target.title_select_custom_tv = null;
    target.title_select_has_tv = null;
    target.rg = null;
    target.layout_error = null;
    target.webView = null;
  }
}
