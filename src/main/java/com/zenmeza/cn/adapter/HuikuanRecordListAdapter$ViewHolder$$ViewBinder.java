/*
 * Connects the six view fields of HuikuanRecordListAdapter.ViewHolder to the child views with
 * matching resource ids inside a row, and disconnects them again. bind finds each id through the
 * Finder and casts the view to the field's declared type. unbind sets the same fields to null, so
 * the holder stops referring to the row's views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class HuikuanRecordListAdapter$ViewHolder$$ViewBinder<T extends HuikuanRecordListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the source view. The quoted field name
    // tells which binding failed.
    view = finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'");
    target.tvCompany = finder.castView(view, R.id.tv_company, "field 'tvCompany'");
    view = finder.findRequiredView(source, R.id.circle_1, "field 'circle1'");
    target.circle1 = finder.castView(view, R.id.circle_1, "field 'circle1'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_plan_end_time, "field 'tvPlanEndTime'");
    target.tvPlanEndTime = finder.castView(view, R.id.tv_plan_end_time, "field 'tvPlanEndTime'");
    view = finder.findRequiredView(source, R.id.tv_period, "field 'tvPeriod'");
    target.tvPeriod = finder.castView(view, R.id.tv_period, "field 'tvPeriod'");
    view = finder.findRequiredView(source, R.id.tv_plan_money, "field 'tvPlanMoney'");
    target.tvPlanMoney = finder.castView(view, R.id.tv_plan_money, "field 'tvPlanMoney'");
  }

  /**
   * The fields cleared here must match the fields bind assigned, one for one.
   */
  @Override public void unbind(T target) {
    target.tvCompany = null;
    target.circle1 = null;
    target.tvTitle = null;
    target.tvPlanEndTime = null;
    target.tvPeriod = null;
    target.tvPlanMoney = null;
  }
}
