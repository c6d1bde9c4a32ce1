/*
 * Connects MyBusinessFiltrateActivity's webView and tvError fields to the layout views
 * R.id.web_view and R.id.tv_error when bind runs. unbind nulls both references, so the activity
 * stops holding those views.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class MyBusinessFiltrateActivity$$ViewBinder<T extends MyBusinessFiltrateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
    target.tvError = null;
  }
}
