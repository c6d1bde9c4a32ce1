/*
 * Binds the six views of one row of the follow-time contact list to the matching fields of
 * ContactFollowTimeAdapter.ViewHolder, and clears those fields again. ButterKnife calls bind when
 * a holder is built and unbind when the binding is released. bind looks up each view by its
 * resource id inside the given source and casts it to the field's type.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ContactFollowTimeAdapter$ViewHolder$$ViewBinder<T extends ContactFollowTimeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. If the inflated layout lacks one of these ids, findRequiredView
   * fails at this point, and its message names the quoted field. Views are looked up and assigned
   * in declaration order, each one through the shared local variable.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_custname, "field 'tvCustname'");
    target.tvCustname = finder.castView(view, R.id.tv_custname, "field 'tvCustname'");
    view = finder.findRequiredView(source, R.id.tv_cust_address, "field 'tvCustAddress'");
    target.tvCustAddress = finder.castView(view, R.id.tv_cust_address, "field 'tvCustAddress'");
    view = finder.findRequiredView(source, R.id.tv_cust_follow_time, "field 'tvCustFollowTime'");
    target.tvCustFollowTime = finder.castView(view, R.id.tv_cust_follow_time, "field 'tvCustFollowTime'");
    view = finder.findRequiredView(source, R.id.iv_call, "field 'ivCall'");
    target.ivCall = finder.castView(view, R.id.iv_call, "field 'ivCall'");
    view = finder.findRequiredView(source, R.id.createrName, "field 'createrName'");
    target.createrName = finder.castView(view, R.id.createrName, "field 'createrName'");
    view = finder.findRequiredView(source, R.id.contact_title_tv, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.contact_title_tv, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.tvCustname = null;
    target.tvCustAddress = null;
    target.tvCustFollowTime = null;
    target.ivCall = null;
    target.createrName = null;
    target.tvTitle = null;
  }
}
