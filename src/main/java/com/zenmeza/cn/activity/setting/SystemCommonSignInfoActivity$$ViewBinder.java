/*
 * Wires the sign point detail screen. bind stores the name, address and distance text views and
 * the map view into the activity. Taps on both the delete and edit title buttons go to the same
 * onClick, which tells them apart by view id. unbind nulls the four view fields but leaves the
 * click listeners on the views.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class SystemCommonSignInfoActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SystemCommonSignInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.point_name, "field 'pointName'");
    target.pointName = finder.castView(view, R.id.point_name, "field 'pointName'");
    view = finder.findRequiredView(source, R.id.point_address, "field 'pointAddress'");
    target.pointAddress = finder.castView(view, R.id.point_address, "field 'pointAddress'");
    view = finder.findRequiredView(source, R.id.point_distance, "field 'pointDistance'");
    target.pointDistance = finder.castView(view, R.id.point_distance, "field 'pointDistance'");
    view = finder.findRequiredView(source, R.id.mapView, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.mapView, "field 'mMapView'");
    // Both buttons use debouncing listeners, which ignore a click that follows another too
    // closely.
    view = finder.findRequiredView(source, R.id.title_del, "method 'onClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_edit, "method 'onClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.pointName = null;
    target.pointAddress = null;
    target.pointDistance = null;
    target.mMapView = null;
  }
}
