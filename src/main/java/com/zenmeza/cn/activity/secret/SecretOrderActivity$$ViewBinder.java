/*
 * Binds the order list screen's clickable views to the target activity, after the parent binder
 * has bound the views the base list screen uses. Four views send their clicks to the same
 * target.onClick, which tells them apart by view id. Only the notice view is also kept in a field,
 * and unbind clears that field after the parent binder clears its own.
 */
package com.zenmeza.cn.activity.secret;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;

public class SecretOrderActivity$$ViewBinder<T extends SecretOrderActivity> extends BasePuToListActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the layout lacks this id, and the quoted text names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.novice_aim_dialog, "field 'noticeView' and method 'onClick'");
    target.noticeView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap reaches onClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This view and the next two are only routed to onClick and are kept in no field.
    view = finder.findRequiredView(source, R.id.secret_order_save_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.secret_order_my_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only noticeView is nulled here because it is the only field this binder set.
    target.noticeView = null;
  }
}
