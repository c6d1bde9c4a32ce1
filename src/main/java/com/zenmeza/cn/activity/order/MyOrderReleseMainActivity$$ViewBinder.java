/*
 * Binds MyOrderReleseMainActivity's title bar views to its fields and routes clicks on four views
 * to its onClick method. bind looks up each required view in the source, casting it where it fills
 * a field and attaching a debouncing listener where a click handler is wanted; unbind clears the
 * three view fields again.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class MyOrderReleseMainActivity$$ViewBinder<T extends MyOrderReleseMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so every listed view
    // must exist in the layout.
    view = finder.findRequiredView(source, R.id.title_add, "field 'addOrder' and method 'onClick'");
    target.addOrder = finder.castView(view, R.id.title_add, "field 'addOrder'");
    // DebouncingOnClickListener drops repeat clicks arriving in quick succession before forwarding
    // to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.top = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'top'"), R.id.title_bar, "field 'top'");
    view = finder.findRequiredView(source, R.id.title, "field 'title' and method 'onClick'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The search and help icons have no field and are only wired for clicks.
    view = finder.findRequiredView(source, R.id.iv_search, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_help, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.addOrder = null;
    target.top = null;
    target.title = null;
  }
}
