/*
 * Binds the chance-lost activity's list view and the two "contain follow" views, and routes taps
 * on the tips button to the activity's onClick. On unbind it nulls the three fields. The base
 * binder runs first in both bind and unbind, so inherited views are handled before these.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class StatisticalChanceLostActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.StatisticalChanceLostActivity> extends com.zenmeza.cn.analysischat.BaseStatisticalActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Throws with the quoted field description if the id is missing from the inflated layout, so
    // layout and field must stay in step.
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    target.mContainFollowTv = finder.castView(view, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    view = finder.findRequiredView(source, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    target.mLayoutContainFollow = finder.castView(view, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    // Debounced, so a burst of taps triggers target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // The click listener is not removed here; only the field references are dropped.
    target.listview = null;
    target.mContainFollowTv = null;
    target.mLayoutContainFollow = null;
  }
}
