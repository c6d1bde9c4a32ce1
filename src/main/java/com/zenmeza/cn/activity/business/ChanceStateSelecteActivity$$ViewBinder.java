/*
 * Binds the activity's list, empty-state label and save button by view id into the target's
 * fields. A required lookup fails if a view is absent from the layout. unbind clears the same
 * three fields.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class ChanceStateSelecteActivity$$ViewBinder<T extends com.zenmeza.cn.activity.business.ChanceStateSelecteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exlist, "field 'exlist'");
    target.exlist = finder.castView(view, R.id.exlist, "field 'exlist'");
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty, "field 'empty'");
    view = finder.findRequiredView(source, R.id.save, "field 'save' and method 'onClick'");
    target.save = finder.castView(view, R.id.save, "field 'save'");
    // Only the save button gets a listener. It filters rapid repeated clicks and forwards each
    // accepted click to the activity's onClick, where the save id is handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
  }

  @Override public void unbind(T target) {
    target.exlist = null;
    target.empty = null;
    target.save = null;
  }
}
