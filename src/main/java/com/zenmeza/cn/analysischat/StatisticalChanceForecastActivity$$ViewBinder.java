/*
 * Binds the chance-forecast activity's month table, its layout container and the two "contain
 * follow" views, and wires the tips button to the activity's onClick. On unbind it clears those
 * four fields. In both directions the base binder runs first, so the base activity's views are
 * handled before these.
 */
package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class StatisticalChanceForecastActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.StatisticalChanceForecastActivity> extends com.zenmeza.cn.analysischat.BaseStatisticalActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the field if the layout lacks this id, so a
    // renamed id shows up when the activity is bound.
    view = finder.findRequiredView(source, R.id.market_month_list_view, "field 'marketMonthListView'");
    target.marketMonthListView = finder.castView(view, R.id.market_month_list_view, "field 'marketMonthListView'");
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'");
    target.linearLayout = finder.castView(view, R.id.linearLayout, "field 'linearLayout'");
    view = finder.findRequiredView(source, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    target.mContainFollowTv = finder.castView(view, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    view = finder.findRequiredView(source, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    target.mLayoutContainFollow = finder.castView(view, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    // The debouncing listener drops clicks that arrive too soon after another one, so a double tap
    // opens one tips dialog.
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

    // Only the fields are cleared; the click listener stays on the view, which is discarded with
    // the activity.
    target.marketMonthListView = null;
    target.linearLayout = null;
    target.mContainFollowTv = null;
    target.mLayoutContainFollow = null;
  }
}
