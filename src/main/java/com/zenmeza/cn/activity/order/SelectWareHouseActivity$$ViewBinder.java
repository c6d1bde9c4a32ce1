/*
 * Binds the list view and the empty-text view of the storehouse picker. It also sends the position
 * of each tapped list item to the target's onItemClick. ButterKnife's findRequiredView fails with
 * an exception when an id is missing from the layout. unbind sets both fields back to null.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SelectWareHouseActivity$$ViewBinder<T extends com.zenmeza.cn.activity.order.SelectWareHouseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
    target.listview = (ListView) finder.castView(view, R.id.listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is passed on; the parent, row view and row id are dropped.
          target.onItemClick(p2);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = (TextView) finder.castView(view, R.id.empty, "field 'empty'");
  }

  /**
   * Clearing the fields lets the bound views be released with the layout.
   */
  @Override public void unbind(T target) {
    target.listview = null;
    target.empty = null;
  }
}
