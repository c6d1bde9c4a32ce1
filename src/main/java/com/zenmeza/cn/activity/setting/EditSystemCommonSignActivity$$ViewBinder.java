/*
 * Wires the edit-sign-point screen's views into EditSystemCommonSignActivity for ButterKnife. bind
 * looks up each required view by id, casts it into the matching activity field, and routes three
 * views to the activity's single onClick. unbind clears the seven view fields again.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.maps.MapView;
import com.zenmeza.cn.R;

public class EditSystemCommonSignActivity$$ViewBinder<T extends EditSystemCommonSignActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks the id, so every id here must exist in the
    // activity's layout. The description string only names the field and method in that failure
    // message.
    view = (View) finder.findRequiredView(source, R.id.btn_request, "field 'btnRequest' and method 'onClick'");
    target.btnRequest = (Button) finder.castView(view, R.id.btn_request, "field 'btnRequest'");
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap runs onClick once. All three listeners call the same onClick,
    // which tells the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.point_name, "field 'pointName'");
    target.pointName = (EditText) finder.castView(view, R.id.point_name, "field 'pointName'");
    view = (View) finder.findRequiredView(source, R.id.point_distance, "field 'pointDistance'");
    target.pointDistance = (EditText) finder.castView(view, R.id.point_distance, "field 'pointDistance'");
    view = (View) finder.findRequiredView(source, R.id.unit, "field 'unit'");
    target.unit = (TextView) finder.castView(view, R.id.unit, "field 'unit'");
    view = (View) finder.findRequiredView(source, R.id.point_address, "field 'pointAddress'");
    target.pointAddress = (TextView) finder.castView(view, R.id.point_address, "field 'pointAddress'");
    view = (View) finder.findRequiredView(source, R.id.mapView, "field 'mMapView'");
    target.mMapView = (MapView) finder.castView(view, R.id.mapView, "field 'mMapView'");
    view = (View) finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = (TextView) finder.castView(view, R.id.tv_error, "field 'tvError'");
    // title_save and btn_search get only a click listener and no field, so unbind has nothing of
    // theirs to clear.
    view = (View) finder.findRequiredView(source, R.id.title_save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.btnRequest = null;
    target.pointName = null;
    target.pointDistance = null;
    target.unit = null;
    target.pointAddress = null;
    target.mMapView = null;
    target.tvError = null;
  }
}
