/*
 * Attaches the activity's list and empty-state views by id and routes each list row tap to the
 * activity's onItemClick with the tapped position.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ChanceSingleSelectionActivity$$ViewBinder<T extends com.zenmeza.cn.activity.business.ChanceSingleSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the listview field and the item click listener set on it.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View clickedView,
          int position,
          long id
        ) {
          // Only the row position is forwarded; the parent, clicked view and id are dropped.
          target.onItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
    target.empty = finder.castView(view, R.id.empty, "field 'empty'");
  }

  /**
   * Clears both view references so the activity no longer holds them.
   */
  @Override public void unbind(T target) {
    target.listview = null;
    target.empty = null;
  }
}
