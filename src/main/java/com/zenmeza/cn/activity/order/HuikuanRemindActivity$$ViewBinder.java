/*
 * Wires HuikuanRemindActivity's views for ButterKnife. bind looks up each required view by id and
 * casts it into the activity's field. It also attaches debounced click listeners that forward to
 * the activity's onClick for the three remind rows. unbind nulls the same fields afterwards. Only
 * the remind layout row is both stored in a field and given a listener; the other two rows get a
 * listener only.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class HuikuanRemindActivity$$ViewBinder<T extends com.zenmeza.cn.activity.order.HuikuanRemindActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the given field or method when the id is
   * absent from the inflated layout, so the layout must contain all nine ids.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in that error message; castView assigns the view to the
    // matching field typed in the activity.
    view = finder.findRequiredView(source, R.id.huikuan_record_end_remind_content, "field 'huikuanRecordEndRemindContent'");
    target.huikuanRecordEndRemindContent = finder.castView(view, R.id.huikuan_record_end_remind_content, "field 'huikuanRecordEndRemindContent'");
    view = finder.findRequiredView(source, R.id.huikuan_record_remind_content, "field 'huikuanRecordRemindContent'");
    target.huikuanRecordRemindContent = finder.castView(view, R.id.huikuan_record_remind_content, "field 'huikuanRecordRemindContent'");
    view = finder.findRequiredView(source, R.id.huikuan_record_confirm_remind_content, "field 'huikuanRecordConfirmRemindContent'");
    target.huikuanRecordConfirmRemindContent = finder.castView(view, R.id.huikuan_record_confirm_remind_content, "field 'huikuanRecordConfirmRemindContent'");
    view = finder.findRequiredView(source, R.id.huikuan_record_end_remind_unread_count, "field 'huikuanRecordEndRemindUnreadCount'");
    target.huikuanRecordEndRemindUnreadCount = finder.castView(view, R.id.huikuan_record_end_remind_unread_count, "field 'huikuanRecordEndRemindUnreadCount'");
    view = finder.findRequiredView(source, R.id.huikuan_record_remind_unread_count, "field 'huikuanRecordRemindUnreadCount'");
    target.huikuanRecordRemindUnreadCount = finder.castView(view, R.id.huikuan_record_remind_unread_count, "field 'huikuanRecordRemindUnreadCount'");
    view = finder.findRequiredView(source, R.id.huikuan_record_confirm_remind_unread_count, "field 'huikuanRecordConfirmRemindUnreadCount'");
    target.huikuanRecordConfirmRemindUnreadCount = finder.castView(view, R.id.huikuan_record_confirm_remind_unread_count, "field 'huikuanRecordConfirmRemindUnreadCount'");
    // This row is stored in huikuanRecordRemindlayout so the activity can hide it, and it also
    // forwards clicks to onClick.
    view = finder.findRequiredView(source, R.id.huikuan_record_remind_layout, "field 'huikuanRecordRemindlayout' and method 'onClick'");
    target.huikuanRecordRemindlayout = finder.castView(view, R.id.huikuan_record_remind_layout, "field 'huikuanRecordRemindlayout'");
    // DebouncingOnClickListener ignores further clicks posted before the current one finishes,
    // which keeps a double tap from starting two screens.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    // Only a listener is bound here because the activity has no field for this row.
    view = finder.findRequiredView(source, R.id.huikuan_record_end_remind_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.huikuan_record_confirm_remind_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Only the seven fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.huikuanRecordEndRemindContent = null;
    target.huikuanRecordRemindContent = null;
    target.huikuanRecordConfirmRemindContent = null;
    target.huikuanRecordEndRemindUnreadCount = null;
    target.huikuanRecordRemindUnreadCount = null;
    target.huikuanRecordConfirmRemindUnreadCount = null;
    target.huikuanRecordRemindlayout = null;
  }
}
