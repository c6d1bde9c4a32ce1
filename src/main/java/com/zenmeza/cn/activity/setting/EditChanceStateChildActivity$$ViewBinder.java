/*
 * Attaches the activity's views for ButterKnife. It stores the list view in the target's listview
 * field, and it sends taps on the save and add views to the target's onClick through debouncing
 * listeners. bind must run after the layout is set, or the required lookups fail. unbind clears
 * only the listview field and leaves the click listeners in place.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class EditChanceStateChildActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.EditChanceStateChildActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.add, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.listview = null;
  }
}
