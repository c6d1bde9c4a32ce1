/*
 * Connects ChanceStateSaveActivity to its layout: bind fills the tvName and tvState fields from
 * the required views and attaches debouncing click listeners to add_save, l_name and l_stage. All
 * three listeners forward to the same target.onClick, which tells them apart by view id. Any of
 * these ids missing from the layout makes findRequiredView fail during bind.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class ChanceStateSaveActivity$$ViewBinder<T extends ChanceStateSaveActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_state, "field 'tvState'");
    target.tvState = finder.castView(view, R.id.tv_state, "field 'tvState'");
    // Each listener is a separate DebouncingOnClickListener, but they all funnel into onClick.
    view = finder.findRequiredView(source, R.id.add_save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.l_name, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.l_stage, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the two field references are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.tvState = null;
  }
}
