/*
 * ButterKnife binder for TipsDialog. bind puts the content view into the message field and wires
 * the OK button to onClick through a DebouncingOnClickListener, which collapses rapid repeat
 * clicks. unbind clears the field. findRequiredView throws if either id is missing from the
 * inflated layout.
 */
package com.zenmeza.cn.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class TipsDialog$$ViewBinder<T extends TipsDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'message'");
    target.message = finder.castView(view, R.id.content, "field 'message'");
    view = finder.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.message = null;
  }
}
