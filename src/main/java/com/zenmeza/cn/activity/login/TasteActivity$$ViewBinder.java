/*
 * Connects the activity's view fields and click handling to its inflated layout. bind finds each
 * required view by id in source, casts it to the field's type and stores it on the target. It also
 * gives get_code and next a debouncing click listener that forwards to target.onClick. unbind only
 * nulls the four fields and leaves the listeners on the views.
 */
package com.zenmeza.cn.activity.login;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.widget.ClearEditText;

// Generated code from Butter Knife. Do not modify!
public class TasteActivity$$ViewBinder<T extends com.zenmeza.cn.activity.login.TasteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description when the id is missing from the layout,
    // so a layout without these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.<ClearEditText>castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.<ClearEditText>castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.<TextView>castView(view, R.id.count, "field 'count'");
    view = finder.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'onClick'");
    target.getCode = finder.<TextView>castView(view, R.id.get_code, "field 'getCode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    // next has no field; its view is looked up only to attach the listener, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.next, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
  }

  @Override public void unbind(T target) {
    target.phone = null;
    target.etCode = null;
    target.count = null;
    target.getCode = null;
  }
}
