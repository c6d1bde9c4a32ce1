package com.zenmeza.cn.analysischat;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * Extends the base statistics binder. After the parent binds its views, it assigns listview,
 * mContainFollowTv and mLayoutContainFollow on the target. It also routes clicks on
 * custom_type_tips to the activity's onClick method, which takes no arguments. unbind calls the
 * parent first and then sets the three fields to null.
 */
public class StatisticalChanceByMonthActivity$$ViewBinder<T extends com.zenmeza.cn.analysischat.StatisticalChanceByMonthActivity> extends BaseStatisticalActivity$$ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    // The parent binding runs first, so the base-class views are in place before this subclass's
    // fields are filled.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    target.mContainFollowTv = finder.castView(view, R.id.contain_follow_tv, "field 'mContainFollowTv'");
    view = finder.findRequiredView(source, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    target.mLayoutContainFollow = finder.castView(view, R.id.layout_contain_follow, "field 'mLayoutContainFollow'");
    view = finder.findRequiredView(source, R.id.custom_type_tips, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // Calls onClick() without the view, which matches the activity method's signature.
          target.onClick();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.listview = null;
    target.mContainFollowTv = null;
    target.mLayoutContainFollow = null;
  }
}
