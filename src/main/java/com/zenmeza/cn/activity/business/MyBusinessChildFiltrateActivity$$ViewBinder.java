/*
 * Binds the target activity's webView and tvError fields to the views with ids web_view and
 * tv_error, naming the field when a required view is missing; unbind clears both fields.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class MyBusinessChildFiltrateActivity$$ViewBinder<T extends MyBusinessChildFiltrateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
