/*
 * Fills the web view and progress bar fields of PublishWebViewActivity and makes the go_back view
 * call its no-argument onClick. The go_back view is never stored in a field, so unbind has only
 * the two fields to clear, and its listener stays on the view.
 */
package com.zenmeza.cn.activity.common;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zenmeza.cn.R;

public class PublishWebViewActivity$$ViewBinder<T extends com.zenmeza.cn.activity.common.PublishWebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressbar'");
    target.mProgressbar = (NumberProgressBar) finder.castView(view, R.id.progressbar, "field 'mProgressbar'");
    view = finder.findRequiredView(source, R.id.go_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.webView = null;
    target.mProgressbar = null;
  }
}
