/*
 * Connects SelectCustomValueActivity to its layout. bind finds the list, the empty-text view and
 * the OK button by id and assigns them to the activity's fields. It sends the position of each row
 * tap to onItemClick and each OK click to onClick. unbind nulls the three fields.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SelectCustomValueActivity$$ViewBinder<T extends com.zenmeza.cn.activity.custom.SelectCustomValueActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when an id is absent, so the layout loaded by getLayoutId must
    // contain all three ids.
    view = finder.findRequiredView(source, R.id.base_listview, "field 'listview' and method 'onItemClick'");
    target.listview = finder.castView(view, R.id.base_listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty, "field 'empty'");
    view = finder.findRequiredView(source, R.id.bt_ok, "field 'btOk' and method 'onClick'");
    target.btOk = finder.castView(view, R.id.bt_ok, "field 'btOk'");
    // Only the first of several rapid clicks reaches onClick, so a double tap on OK finishes the
    // screen once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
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
