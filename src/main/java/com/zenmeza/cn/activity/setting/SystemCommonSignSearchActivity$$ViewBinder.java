/*
 * Binds the point-of-interest search screen's map, search box, error text and result list onto the
 * activity's fields. It routes list taps and two button clicks back to the activity, and clears
 * the fields on unbind. Each lookup uses findRequiredView, so a layout that lacks any of these ids
 * fails while binding instead of leaving a null field.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.maps.MapView;
import com.zenmeza.cn.R;

public class SystemCommonSignSearchActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SystemCommonSignSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
    // The list view is both stored in a field and given an item-click listener. The same looked-up
    // view reference is reused for the listener after the cast.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'onItemClick'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onItemClick(parent, itemView, position, id);
        }
      });
    // The save title and the search button both forward to one target.onClick, which tells them
    // apart by view id. DebouncingOnClickListener swallows rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.title_save, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Only the four view fields are nulled. The listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.etSearch = null;
    target.tvError = null;
    target.listview = null;
  }
}
