/*
 * Fills a record row's ViewHolder with its four TextViews: title, person in charge, date and check
 * state. Each view is found by resource id through ButterKnife's Finder. findRequiredView makes
 * binding fail if the row layout lacks any of them.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class AddressModifyRecordActivity$MyAdapter$ViewHolder$$ViewBinder<T extends com.zenmeza.cn.activity.custom.AddressModifyRecordActivity.MyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.user_charge_tv, "field 'user_charge_tv'");
    target.user_charge_tv = (TextView) finder.castView(view, R.id.user_charge_tv, "field 'user_charge_tv'");
    view = finder.findRequiredView(source, R.id.modify_date, "field 'modify_date'");
    target.modify_date = (TextView) finder.castView(view, R.id.modify_date, "field 'modify_date'");
    view = finder.findRequiredView(source, R.id.check_state_tv, "field 'check_state_tv'");
    target.check_state_tv = (TextView) finder.castView(view, R.id.check_state_tv, "field 'check_state_tv'");
  }

  /**
   * Clears all four fields so the holder no longer references the row's views after unbinding.
   */
  @Override public void unbind(T target) {
    target.tv_title = null;
    target.user_charge_tv = null;
    target.modify_date = null;
    target.check_state_tv = null;
  }
}
