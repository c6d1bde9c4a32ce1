/*
 * Binds the status text and the distance-setting view of the nearby sign-in distance screen.
 * Clicks on the setting view go to the activity's no-argument onClick, and unbind nulls both
 * fields.
 */
package com.zenmeza.cn.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class SystemNearPointSignDistanceActivity$$ViewBinder<T extends com.zenmeza.cn.activity.setting.SystemNearPointSignDistanceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_set_point, "field 'tvSetPoint'");
    target.tvSetPoint = finder.castView(view, R.id.tv_set_point, "field 'tvSetPoint'");
    // The same view is stored and made clickable, so one required lookup serves both the field and
    // the handler.
    view = finder.findRequiredView(source, R.id.point_distance_setting, "field 'pointDistanceSetting' and method 'onClick'");
    target.pointDistanceSetting = finder.castView(view, R.id.point_distance_setting, "field 'pointDistanceSetting'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.tvSetPoint = null;
    target.pointDistanceSetting = null;
  }
}
