package com.zenmeza.cn.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

/**
 * Fills the ViewHolder fields by id, with tvTitle read from contact_title_tv. findRequiredView
 * fails with the field name in its message when the layout lacks an id.
 */
public class CustomFollowTimeAdapter$ViewHolder$$ViewBinder<T extends CustomFollowTimeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder,
      final T target, Object source) {

    target.tvCustname = finder.castView((View) finder.findRequiredView(source, R.id.tv_custname, "field 'tvCustname'"), R.id.tv_custname, "field 'tvCustname'");

    target.tvCustAddress = finder.castView((View) finder.findRequiredView(source, R.id.tv_cust_address, "field 'tvCustAddress'"), R.id.tv_cust_address, "field 'tvCustAddress'");

    target.tvCustFollowTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_cust_follow_time, "field 'tvCustFollowTime'"), R.id.tv_cust_follow_time, "field 'tvCustFollowTime'");

    target.createrName = finder.castView((View) finder.findRequiredView(source, R.id.createrName, "field 'createrName'"), R.id.createrName, "field 'createrName'");

    target.tvTitle = finder.castView((View) finder.findRequiredView(source, R.id.contact_title_tv, "field 'tvTitle'"), R.id.contact_title_tv, "field 'tvTitle'");
  }

  /**
   * Nulls every bound field so the holder no longer refers to the row's views.
   */
  @Override public void unbind(T target) {

    target.tvCustname = null;

    target.tvCustAddress = null;

    target.tvCustFollowTime = null;

    target.createrName = null;

    target.tvTitle = null;
  }

}
