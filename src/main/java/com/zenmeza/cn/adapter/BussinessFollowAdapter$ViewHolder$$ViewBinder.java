/*
 * Binds the six text views of one business follow row to the fields of
 * BussinessFollowAdapter.ViewHolder and clears them on unbind. Each field is found by its R.id in
 * the source, with a message naming the field for the finder's error when the view is absent, and
 * is then cast to TextView.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class BussinessFollowAdapter$ViewHolder$$ViewBinder<T extends BussinessFollowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from the holder's constructor with the row view as source, looking up the fields in the
   * order they are declared.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bussiness_follow_intime, "field 'bussinessFollowIntime'");
    target.bussinessFollowIntime = finder.castView(view, R.id.bussiness_follow_intime, "field 'bussinessFollowIntime'");
    view = finder.findRequiredView(source, R.id.bussiness_follow_chanceStageName, "field 'bussinessFollowChanceStageName'");
    target.bussinessFollowChanceStageName = finder.castView(view, R.id.bussiness_follow_chanceStageName, "field 'bussinessFollowChanceStageName'");
    view = finder.findRequiredView(source, R.id.bussiness_follow_done, "field 'bussinessFollowDone'");
    target.bussinessFollowDone = finder.castView(view, R.id.bussiness_follow_done, "field 'bussinessFollowDone'");
    view = finder.findRequiredView(source, R.id.bussiness_follow_record_count, "field 'bussinessFollowRecordCount'");
    target.bussinessFollowRecordCount = finder.castView(view, R.id.bussiness_follow_record_count, "field 'bussinessFollowRecordCount'");
    view = finder.findRequiredView(source, R.id.bussiness_follow_cost_time, "field 'bussinessFollowCostTime'");
    target.bussinessFollowCostTime = finder.castView(view, R.id.bussiness_follow_cost_time, "field 'bussinessFollowCostTime'");
    // The id here is spelled business_follow_tv while the field is bussinessFollowTv. The id must
    // stay in step with the layout and with the holder's @Bind.
    view = finder.findRequiredView(source, R.id.business_follow_tv, "field 'bussinessFollowTv'");
    target.bussinessFollowTv = finder.castView(view, R.id.business_follow_tv, "field 'bussinessFollowTv'");
  }

  /**
   * Nulls every field set in bind so the holder no longer holds the row's views.
   */
  @Override public void unbind(T target) {
    target.bussinessFollowIntime = null;
    target.bussinessFollowChanceStageName = null;
    target.bussinessFollowDone = null;
    target.bussinessFollowRecordCount = null;
    target.bussinessFollowCostTime = null;
    target.bussinessFollowTv = null;
  }
}
