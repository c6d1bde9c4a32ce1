/*
 * Connects NearCustomActivity's views to its fields and its click handler. bind looks up each view
 * by id in source, casts it to the field's type and stores it on target. unbind sets those same
 * five fields back to null. For title, one lookup result is used both for the field and for the
 * listener.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.maps.MapView;
import com.zenmeza.cn.R;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

public class NearCustomActivity$$ViewBinder<T extends NearCustomActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with this description in its message, when the layout lacks the id,
    // so every id bound here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.title, "field 'title' and method 'onClick'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding to target.onClick,
    // which then branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.map, "field 'map'");
    target.map = finder.castView(view, R.id.map, "field 'map'");
    view = finder.findRequiredView(source, R.id.error_content, "field 'errorContent'");
    target.errorContent = finder.castView(view, R.id.error_content, "field 'errorContent'");
    view = finder.findRequiredView(source, R.id.list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = finder.castView(view, R.id.list, "field 'mPullRefreshListView'");
    // btn_request only gets a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_request, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.mapView = null;
    target.map = null;
    target.errorContent = null;
    target.mPullRefreshListView = null;
  }
}
