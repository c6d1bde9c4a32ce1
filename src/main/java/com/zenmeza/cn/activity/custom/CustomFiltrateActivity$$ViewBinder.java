/*
 * Binds the filter screen's WebView and error TextView from source into the target's fields by id,
 * failing with the quoted field name if either is missing; unbind clears both fields.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomFiltrateActivity$$ViewBinder<T extends CustomFiltrateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.custom_value_web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.custom_value_web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.tv_custom_error, "field 'textError'");
    target.textError = finder.castView(view, R.id.tv_custom_error, "field 'textError'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
    target.textError = null;
  }
}
