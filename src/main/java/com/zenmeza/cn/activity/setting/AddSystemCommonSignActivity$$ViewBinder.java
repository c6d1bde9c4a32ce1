/*
 * Connects the views of the sign-point layout to the activity's fields and routes clicks on the
 * save, relocate and search buttons to the activity's onClick. bind must run before the activity
 * uses any of these fields, and unbind clears them afterwards. Each click goes through a
 * DebouncingOnClickListener, so rapid repeated taps are collapsed into a single onClick call.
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

public class AddSystemCommonSignActivity$$ViewBinder<T extends AddSystemCommonSignActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the given description if the id is absent from the layout,
		// so every binding here is mandatory.
		view = finder.findRequiredView(source, R.id.title_save, "field 'titleSave' and method 'onClick'");
		target.titleSave = (Button) finder.castView(view, R.id.title_save, "field 'titleSave'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.pointName = (EditText) finder.castView(finder.findRequiredView(
				source, R.id.point_name, "field 'pointName'"), R.id.point_name,
				"field 'pointName'");
		
		target.pointDistance = (EditText) finder.castView(finder.findRequiredView(source, R.id.point_distance, "field 'pointDistance'"), R.id.point_distance, "field 'pointDistance'");
		
		target.unit = (TextView) finder.castView(finder.findRequiredView(source, R.id.unit, "field 'unit'"), R.id.unit, "field 'unit'");
		
		target.pointAddress = (TextView) finder.castView(finder.findRequiredView(source, R.id.point_address, "field 'pointAddress'"), R.id.point_address, "field 'pointAddress'");
		
		target.mMapView = (MapView) finder.castView(finder.findRequiredView(source, R.id.mapView, "field 'mMapView'"), R.id.mapView, "field 'mMapView'");
	
		target.tvError = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_error, "field 'tvError'"), R.id.tv_error, "field 'tvError'");
		
		// The relocate and search buttons get listeners only, with no field, which is why unbind
		// does not touch them.
		view = finder.findRequiredView(source, R.id.btn_request, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		
		view = finder.findRequiredView(source, R.id.btn_search, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only the seven fields are nulled; the click listeners stay on their views.
		target.titleSave = null;
		target.pointName = null;
		target.pointDistance = null;
		target.unit = null;
		target.pointAddress = null;
		target.mMapView = null;
		target.tvError = null;
	}
}
