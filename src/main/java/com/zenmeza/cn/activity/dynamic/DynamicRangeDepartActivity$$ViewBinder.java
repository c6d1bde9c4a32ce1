/*
 * Wires the views of DynamicRangeDepartActivity for ButterKnife after the base list binder has
 * run. The department name and member-count text views go into fields, and both the receive and
 * member views send their clicks to target.onClick. unbind clears the two text fields and leaves
 * the click listeners on their views.
 */
package com.zenmeza.cn.activity.dynamic;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;

public class DynamicRangeDepartActivity$$ViewBinder<T extends DynamicRangeDepartActivity> extends BasePuToListActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first so the list views of BasePuToListActivity are bound before these.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is missing from the layout; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.tv_dynamic_range_depart_name, "field 'tvDepartName'");
    target.tvDepartName = finder.castView(view, R.id.tv_dynamic_range_depart_name, "field 'tvDepartName'");
    view = finder.findRequiredView(source, R.id.tv_dynamic_range_depart_number, "field 'tvDynamicRangeDepartNumber'");
    target.tvDynamicRangeDepartNumber = finder.castView(view, R.id.tv_dynamic_range_depart_number, "field 'tvDynamicRangeDepartNumber'");
    view = finder.findRequiredView(source, R.id.tv_dynamic_range_depart_receive, "method 'onClick'");
    // The debouncing listener drops a rapid repeat click, so one tap cannot start the screen
    // twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_dynamic_range_depart_member, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the fields are cleared; the click listeners stay attached to their views.
    target.tvDepartName = null;
    target.tvDynamicRangeDepartNumber = null;
  }
}
