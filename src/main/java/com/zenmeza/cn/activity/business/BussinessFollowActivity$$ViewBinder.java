/*
 * Butter Knife view binder for BussinessFollowActivity. On bind it looks up the two views by ID
 * and assigns them to the activity's bussinessFollow and bussinessFollowError fields. Unbind
 * clears those fields again.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class BussinessFollowActivity$$ViewBinder<T extends com.zenmeza.cn.activity.business.BussinessFollowActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks the ID. The quoted field description is used in
    // that failure message.
    view = finder.findRequiredView(source, R.id.bussiness_follow, "field 'bussinessFollow'");
    target.bussinessFollow = finder.castView(view, R.id.bussiness_follow, "field 'bussinessFollow'");
    view = finder.findRequiredView(source, R.id.bussiness_follow_error, "field 'bussinessFollowError'");
    target.bussinessFollowError = finder.castView(view, R.id.bussiness_follow_error, "field 'bussinessFollowError'");
  }

  @Override public void unbind(T target) {
    target.bussinessFollow = null;
    target.bussinessFollowError = null;
  }
}
