/*
 * Binds the seven row views of a plan-end list item to the holder's fields and clears them again;
 * bind looks up each view in the given source, and unbind sets the same fields back to null.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class HuikuanPlanEndActivity$ViewHolder$$ViewBinder<T extends HuikuanPlanEndActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // row layout, so each of these ids must exist in the inflated item layout.
    view = finder.findRequiredView(source, R.id.tv_plan_end_time, "field 'tvPlanEndTime'");
    target.tvPlanEndTime = finder.castView(view, R.id.tv_plan_end_time, "field 'tvPlanEndTime'");
    view = finder.findRequiredView(source, R.id.circle_1, "field 'circle1'");
    target.circle1 = finder.castView(view, R.id.circle_1, "field 'circle1'");
    view = finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'");
    target.tvCompany = finder.castView(view, R.id.tv_company, "field 'tvCompany'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_des, "field 'tvDes'");
    target.tvDes = finder.castView(view, R.id.tv_des, "field 'tvDes'");
    view = finder.findRequiredView(source, R.id.tv_period, "field 'tvPeriod'");
    target.tvPeriod = finder.castView(view, R.id.tv_period, "field 'tvPeriod'");
    view = finder.findRequiredView(source, R.id.tv_plan_money, "field 'tvPlanMoney'");
    target.tvPlanMoney = finder.castView(view, R.id.tv_plan_money, "field 'tvPlanMoney'");
  }

  /**
   * Clears every field that bind set, dropping the holder's references to the row views.
   */
  @Override public void unbind(T target) {
    target.tvPlanEndTime = null;
    target.circle1 = null;
    target.tvCompany = null;
    target.tvTitle = null;
    target.tvDes = null;
    target.tvPeriod = null;
    target.tvPlanMoney = null;
  }
}
