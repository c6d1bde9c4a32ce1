/*
 * Binds NormalChanceStateSelecteActivity's list and empty-state views. Row taps go to
 * target.onItemClick, and taps on R.id.save go to target.onClick through
 * DebouncingOnClickListener, which filters out rapid repeated clicks. unbind clears the two field
 * references; the listeners stay set on the views.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class NormalChanceStateSelecteActivity$$ViewBinder<T extends NormalChanceStateSelecteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView' and method 'onItemClick'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        // Only the row position is forwarded; the parent, row view and id are dropped.
        @Override public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
          target.onItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty, "field 'empty'");
    view = finder.findRequiredView(source, R.id.save, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.empty = null;
  }
}
