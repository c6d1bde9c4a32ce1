/*
 * Binds LoginActivity's views and clicks. bind finds each required view by id in the source and
 * assigns it to the matching field. The login button and the more button both go to the target's
 * single onClick, which tells them apart by view id. unbind clears the fields again.
 */
package com.zenmeza.cn.activity.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class LoginActivity$$ViewBinder<T extends com.zenmeza.cn.activity.login.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.login_ed_name, "field 'loginEdName'");
    target.loginEdName = finder.castView(view, R.id.login_ed_name, "field 'loginEdName'");
    view = finder.findRequiredView(source, R.id.login_ed_passwd, "field 'loginEdPasswd'");
    target.loginEdPasswd = finder.castView(view, R.id.login_ed_passwd, "field 'loginEdPasswd'");
    // Both clickable views share one handler. DebouncingOnClickListener ignores clicks that arrive
    // while an earlier one is still pending, so a fast double tap does not reach onClick twice.
    view = finder.findRequiredView(source, R.id.login_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.more, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay attached to
   * their views.
   */
  @Override public void unbind(T target) {
    target.logo = null;
    target.loginEdName = null;
    target.loginEdPasswd = null;
  }
}
