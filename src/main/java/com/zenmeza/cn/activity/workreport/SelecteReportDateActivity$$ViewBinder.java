/*
 * Wires the report-period picker to its layout. bind looks up the empty-state text and the list by
 * id and stores them on the activity. It also forwards each row tap to the activity's onItemClick,
 * passing only the row position. unbind clears both fields so the activity no longer holds the
 * views.
 */
package com.zenmeza.cn.activity.workreport;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SelecteReportDateActivity$$ViewBinder<T extends SelecteReportDateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting this description, if the inflated layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty, "field 'empty'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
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
  }

  @Override public void unbind(T target) {
    target.empty = null;
    target.listview = null;
  }
}
