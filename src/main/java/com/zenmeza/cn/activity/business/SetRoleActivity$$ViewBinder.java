/*
 * Connects SetRoleActivity to its layout. bind stores the required listview in the activity and
 * routes save button taps through ButterKnife's debouncing listener to onClick. The save button
 * has no field, so unbind clears only listview.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SetRoleActivity$$ViewBinder<T extends SetRoleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.save, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.listview = null;
  }
}
