/*
 * Connects SelectChanceStageActivity to its layout. bind finds each required view in the source by
 * id, stores it in the listView, empty or btOk field, and attaches listeners: list item taps go to
 * onItemClick, and save button taps go through ButterKnife's debouncing listener to onClick, which
 * drops rapid repeat taps. unbind nulls all three fields so the activity stops holding the views.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SelectChanceStageActivity$$ViewBinder<T extends SelectChanceStageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.base_listview, "field 'listView' and method 'onItemClick'");
    target.listView = finder.castView(view, R.id.base_listview, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3) {
          // The parent, row view and id arguments are dropped, because onItemClick needs only the
          // position to index its stages list.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty, "field 'empty'");
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk' and method 'onClick'");
    target.btOk = finder.castView(view, R.id.bt_ok, "field 'btOk'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.empty = null;
    target.btOk = null;
  }
}
