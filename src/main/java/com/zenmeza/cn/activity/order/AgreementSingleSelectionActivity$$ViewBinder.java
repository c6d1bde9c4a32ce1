/*
 * Wires AgreementSingleSelectionActivity's listview and empty fields to views found in the given
 * source, and forwards list item clicks to the activity's onItemClick. bind must run before the
 * fields are used, and unbind clears both. findRequiredView fails with the quoted description if
 * an id is absent.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class AgreementSingleSelectionActivity$$ViewBinder<T extends AgreementSingleSelectionActivity> implements ButterKnife.ViewBinder<T> {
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
          // Only the clicked position p2 is passed on. The adapter view, the row view and the row
          // id are dropped.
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
