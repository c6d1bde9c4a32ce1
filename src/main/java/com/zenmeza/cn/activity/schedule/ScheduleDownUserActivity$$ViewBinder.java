/*
 * Binds the department selection layout of ScheduleDownUserActivity: bind looks up the required
 * view, stores it in departSelectLayout and sends its clicks, with rapid repeats filtered out, to
 * onClick. unbind clears the field so the activity no longer points at the view.
 */
package com.zenmeza.cn.activity.schedule;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class ScheduleDownUserActivity$$ViewBinder<T extends ScheduleDownUserActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.depart_select_layout, "field 'departSelectLayout' and method 'onClick'");
    target.departSelectLayout = finder.castView(view, R.id.depart_select_layout, "field 'departSelectLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.departSelectLayout = null;
  }
}
