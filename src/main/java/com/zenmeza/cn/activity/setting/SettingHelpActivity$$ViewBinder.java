/*
 * Wires the help screen's views into a SettingHelpActivity. bind finds the web view and stores it
 * in the target's webView field. It also makes the title_help view call the target's onClick
 * through a debouncing listener, so rapid repeat taps collapse into one call. unbind clears only
 * webView.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SettingHelpActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SettingHelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.setting_help_webview, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.setting_help_webview, "field 'webView'");
    view = (View) finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
