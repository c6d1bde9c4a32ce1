/*
 * Connects VisitRemindActivity's views to its fields and its clicks. bind looks up visit_time and
 * visit_remind_time, stores them in tvVisitTime and visitRemindTime, and routes clicks on those
 * two views and on add_save to the target's onClick. unbind clears only the two fields; the
 * listeners set by bind stay on the views.
 */
package com.zenmeza.cn.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class VisitRemindActivity$$ViewBinder<T extends VisitRemindActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks the id, so the layout
    // must contain all three ids.
    view = finder.findRequiredView(source, R.id.visit_time, "field 'tvVisitTime' and method 'onClick'");
    target.tvVisitTime = finder.castView(view, R.id.visit_time, "field 'tvVisitTime'");
    // The debouncing listener ignores further clicks until the current one has been processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.visit_remind_time, "field 'visitRemindTime' and method 'onClick'");
    target.visitRemindTime = finder.castView(view, R.id.visit_remind_time, "field 'visitRemindTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // add_save gets a click handler but no field.
    view = finder.findRequiredView(source, R.id.add_save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvVisitTime = null;
    target.visitRemindTime = null;
  }
}
