/*
 * Attaches click listeners for the two setting rows of the system management screen, both
 * forwarding to the activity's single onClick. Neither row is stored in a field, so unbind has
 * nothing to clear.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SystemManageActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SystemManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes binding fail if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.common_sign_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.near_sign_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
