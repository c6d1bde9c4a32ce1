/*
 * Connects ChanceStateActivity to its layout: bind looks up the required exlist view and stores it
 * in the target's field, then gives the add view a debouncing click listener that forwards to
 * target.onClick. unbind clears only the exlist reference and leaves the listener in place.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class ChanceStateActivity$$ViewBinder<T extends ChanceStateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exlist, "field 'exlist'");
    target.exlist = finder.castView(view, R.id.exlist, "field 'exlist'");
    view = finder.findRequiredView(source, R.id.add, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.exlist = null;
  }
}
