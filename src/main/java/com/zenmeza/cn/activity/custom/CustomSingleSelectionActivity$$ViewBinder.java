/*
 * Wires the activity's list view and empty-text view from the source layout into the target's
 * fields, and forwards each list row click to the target. unbind clears both fields so the target
 * stops holding the views.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class CustomSingleSelectionActivity$$ViewBinder<T extends com.zenmeza.cn.activity.custom.CustomSingleSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position is passed on; the parent, row view and row id are dropped.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty, "field 'empty'");
  }

  @Override public void unbind(T target) {
    target.listview = null;
    target.empty = null;
  }
}
