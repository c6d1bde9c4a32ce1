/*
 * Connects a ScheduleDetailActivity's annotated fields and click handling to its inflated views.
 * bind looks up each required view by resource id and casts it into the matching target field. For
 * the edit, delete and voice views it also installs a listener that forwards to target.onClick.
 * unbind later clears every field that bind set, so the activity holds no view references after
 * unbinding.
 */
package com.zenmeza.cn.activity.schedule;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * The type parameter lets the same binder serve subclasses of the activity, since only the base
 * class's fields and onClick are touched.
 */
public class ScheduleDetailActivity$$ViewBinder<T extends ScheduleDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what the finder searches for views. Each findRequiredView call throws when the id is
   * absent, and the description string names the field or method in that failure message.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is kept in a local so the listener can be set on it. All three clickable views
    // share one onClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.schedule_edit, "field 'schedule_edit' and method 'onClick'");
    target.schedule_edit = finder.castView(view, R.id.schedule_edit, "field 'schedule_edit'");
    // ButterKnife's DebouncingOnClickListener suppresses repeated clicks arriving in the same
    // main-thread frame, so a fast double tap reaches doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.schedule_dele, "field 'schedule_dele' and method 'onClick'");
    target.schedule_dele = finder.castView(view, R.id.schedule_dele, "field 'schedule_dele'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click handler are looked up and cast in a single expression.
    target.tv_schedule_apply = finder.castView(finder.findRequiredView(source, R.id.tv_schedule_apply, "field 'tv_schedule_apply'"), R.id.tv_schedule_apply, "field 'tv_schedule_apply'");
    view = finder.findRequiredView(source, R.id.btn_scheduleapply_voice, "field 'voiceBtn' and method 'onClick'");
    target.voiceBtn = finder.castView(view, R.id.btn_scheduleapply_voice, "field 'voiceBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.schedule_type_tv = finder.castView(finder.findRequiredView(source, R.id.schedule_type_tv, "field 'schedule_type_tv'"), R.id.schedule_type_tv, "field 'schedule_type_tv'");
    target.schedule_create_user = finder.castView(finder.findRequiredView(source, R.id.schedule_create_user, "field 'schedule_create_user'"), R.id.schedule_create_user, "field 'schedule_create_user'");
    target.schedule_start_time_tv = finder.castView(finder.findRequiredView(source, R.id.schedule_start_time_tv, "field 'schedule_start_time_tv'"), R.id.schedule_start_time_tv, "field 'schedule_start_time_tv'");
    target.schedule_end_time_tv = finder.castView(finder.findRequiredView(source, R.id.schedule_end_time_tv, "field 'schedule_end_time_tv'"), R.id.schedule_end_time_tv, "field 'schedule_end_time_tv'");
    target.tv_schedule_joinuser = finder.castView(finder.findRequiredView(source, R.id.tv_schedule_joinuser, "field 'tv_schedule_joinuser'"), R.id.tv_schedule_joinuser, "field 'tv_schedule_joinuser'");
    target.tv_schedule_relation = finder.castView(finder.findRequiredView(source, R.id.tv_schedule_relation, "field 'tv_schedule_relation'"), R.id.tv_schedule_relation, "field 'tv_schedule_relation'");
    target.messageTv = finder.castView(finder.findRequiredView(source, R.id.tv_message_hint, "field 'messageTv'"), R.id.tv_message_hint, "field 'messageTv'");
    target.scrollView = finder.castView(finder.findRequiredView(source, R.id.schedule_apply_scrollview, "field 'scrollView'"), R.id.schedule_apply_scrollview, "field 'scrollView'");
    target.errorTv = finder.castView(finder.findRequiredView(source, R.id.scheduleapply_tv, "field 'errorTv'"), R.id.scheduleapply_tv, "field 'errorTv'");
    target.guanlianLayout = finder.castView(finder.findRequiredView(source, R.id.guanlian_layout, "field 'guanlianLayout'"), R.id.guanlian_layout, "field 'guanlianLayout'");
  }

  /**
   * Nulls the same set of fields that bind assigned. Listeners already installed on the views are
   * left in place.
   */
  @Override public void unbind(T target) {
    target.schedule_edit = null;
    target.schedule_dele = null;
    target.tv_schedule_apply = null;
    target.voiceBtn = null;
    target.schedule_type_tv = null;
    target.schedule_create_user = null;
    target.schedule_start_time_tv = null;
    target.schedule_end_time_tv = null;
    target.tv_schedule_joinuser = null;
    target.tv_schedule_relation = null;
    target.messageTv = null;
    target.scrollView = null;
    target.errorTv = null;
    target.guanlianLayout = null;
  }
}
