/*
 * Wires the password-change screen's views into the activity. bind looks up the three password
 * inputs by resource id and casts them into the activity's fields. It also routes taps on the save
 * button to the activity's onClick through a debouncing listener. unbind clears the three field
 * references so the activity no longer holds those views.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SettingUserPassActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SettingUserPassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_pass, "field 'oldPass'");
    target.oldPass = finder.castView(view, R.id.old_pass, "field 'oldPass'");
    view = finder.findRequiredView(source, R.id.new_pass, "field 'newPass'");
    target.newPass = finder.castView(view, R.id.new_pass, "field 'newPass'");
    view = finder.findRequiredView(source, R.id.new_pass_ensure, "field 'newPassEnsure'");
    target.newPassEnsure = finder.castView(view, R.id.new_pass_ensure, "field 'newPassEnsure'");
    // The save button is looked up but never stored; only its listener keeps a path back to
    // target.
    view = finder.findRequiredView(source, R.id.save, "method 'onClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.oldPass = null;
    target.newPass = null;
    target.newPassEnsure = null;
  }
}
