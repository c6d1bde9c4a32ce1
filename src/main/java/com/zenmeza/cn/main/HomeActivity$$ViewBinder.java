/*
 * Generated binder for HomeActivity: bind looks up the radio group and the title add button in the
 * source view, stores them in the target's fields and routes button clicks to onClick, while
 * unbind clears both fields.
 */
package com.zenmeza.cn.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.title_wechat_add_btn, "field 'titleWechatAddBtn' and method 'onClick'");
    target.titleWechatAddBtn = finder.castView(view, R.id.title_wechat_add_btn, "field 'titleWechatAddBtn'");
    // The debouncing listener drops rapid repeat taps before it calls the activity's onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  @Override public void unbind(T target) {
    target.radioGroup = null;
    target.titleWechatAddBtn = null;
  }
}
