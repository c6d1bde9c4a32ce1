/*
 * Wires SelectChanceSourceActivity to its layout for ButterKnife. It looks up the list, the
 * empty-state text and the OK button, stores each in the activity's field, and fails if any is
 * missing from the layout. List row clicks pass only the row position on to onItemClick. OK taps
 * go through a debouncing listener, which drops repeat clicks in quick succession, before calling
 * onClick. unbind clears all three fields.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SelectChanceSourceActivity$$ViewBinder<T extends SelectChanceSourceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.base_listview, "field 'listview' and method 'onItemClick'");
    target.listview = finder.castView(view, R.id.base_listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position reaches the activity; the parent view, row view and id are dropped.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty, "field 'empty'");
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk' and method 'onClick'");
    target.btOk = finder.castView(view, R.id.bt_ok, "field 'btOk'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.listview = null;
    target.empty = null;
    target.btOk = null;
  }
}
