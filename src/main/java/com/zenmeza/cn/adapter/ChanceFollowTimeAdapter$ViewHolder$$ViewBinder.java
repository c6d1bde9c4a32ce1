/*
 * Binds the five text views of one chance row to the fields of ChanceFollowTimeAdapter.ViewHolder
 * and nulls them on unbind. Each lookup uses the R.id and a field description, which the finder
 * uses in its error when the view is missing. The view is then cast to TextView.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class ChanceFollowTimeAdapter$ViewHolder$$ViewBinder<T extends ChanceFollowTimeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Called from the holder's constructor with the row view as source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_custname, "field 'tvCustname'");
    target.tvCustname = finder.castView(view, R.id.tv_custname, "field 'tvCustname'");
    view = finder.findRequiredView(source, R.id.tv_cust_address, "field 'tvCustAddress'");
    target.tvCustAddress = finder.castView(view, R.id.tv_cust_address, "field 'tvCustAddress'");
    view = finder.findRequiredView(source, R.id.tv_chance_money, "field 'tvChanceMoney'");
    target.tvChanceMoney = finder.castView(view, R.id.tv_chance_money, "field 'tvChanceMoney'");
    view = finder.findRequiredView(source, R.id.tv_chance_survey, "field 'tvChanceSurvey'");
    target.tvChanceSurvey = finder.castView(view, R.id.tv_chance_survey, "field 'tvChanceSurvey'");
    view = finder.findRequiredView(source, R.id.tv_chance_follow_time, "field 'tvChanceFollowTime'");
    target.tvChanceFollowTime = finder.castView(view, R.id.tv_chance_follow_time, "field 'tvChanceFollowTime'");
  }

  /**
   * Clears each field set in bind so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.tvCustname = null;
    target.tvCustAddress = null;
    target.tvChanceMoney = null;
    target.tvChanceSurvey = null;
    target.tvChanceFollowTime = null;
  }
}
