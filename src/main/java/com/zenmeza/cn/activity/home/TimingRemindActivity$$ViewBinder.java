/*
 * Binds a TimingRemindActivity's views through ButterKnife: bind looks up four TextViews by
 * resource id and stores them in the target's fields, then gives two layout views click listeners
 * that both forward to the target's onClick. Each lookup is required, so a missing id stops
 * binding with the quoted field or method name. unbind clears only the four field references.
 */
package com.zenmeza.cn.activity.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class TimingRemindActivity$$ViewBinder<T extends TimingRemindActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks that the found view can be cast and reuses the same description for its
    // error message.
    view = finder.castView((View) finder.findRequiredView(source, R.id.work_remind_schedule_layout_unread_count, "field 'workRemindScheduleLayoutUnreadCount'"), R.id.work_remind_schedule_layout_unread_count, "field 'workRemindScheduleLayoutUnreadCount'");
    target.workRemindScheduleLayoutUnreadCount = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.work_remind_schedule_layout_content, "field 'workRemindScheduleLayoutContent'"), R.id.work_remind_schedule_layout_content, "field 'workRemindScheduleLayoutContent'");
    target.workRemindScheduleLayoutContent = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.follow_time_remind_layout_unread_count, "field 'followTimeRemindLayoutUnreadCount'"), R.id.follow_time_remind_layout_unread_count, "field 'followTimeRemindLayoutUnreadCount'");
    target.followTimeRemindLayoutUnreadCount = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.follow_time_remind_layout_content, "field 'followTimeRemindLayoutContent'"), R.id.follow_time_remind_layout_content, "field 'followTimeRemindLayoutContent'");
    target.followTimeRemindLayoutContent = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.work_remind_schedule_layout, "method 'onClick'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
    // Both layouts share one onClick, so the target must tell them apart by the view passed in,
    // such as its id.
    view = (View) finder.findRequiredView(source, R.id.follow_time_remind_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
  }

  /**
   * The click listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.workRemindScheduleLayoutUnreadCount = null;
    target.workRemindScheduleLayoutContent = null;
    target.followTimeRemindLayoutUnreadCount = null;
    target.followTimeRemindLayoutContent = null;
  }
}
