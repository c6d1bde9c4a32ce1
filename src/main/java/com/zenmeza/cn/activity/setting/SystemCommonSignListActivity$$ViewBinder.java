/*
 * Wires the sign point list screen. bind stores the error text view and the list view into the
 * activity, forwards list item clicks with their position to onItemClick, and sends taps on the
 * add button to the no-argument onClick. unbind clears the two view fields.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SystemCommonSignListActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SystemCommonSignListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    // One lookup serves both the list field and its item listener; unlike the add button, item
    // clicks are not debounced.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        target.onItemClick(parent, itemView, position, id);
      }
    });
    view = finder.findRequiredView(source, R.id.add, "method 'onClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvError = null;
    target.listview = null;
  }
}
