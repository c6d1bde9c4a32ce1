/*
 * Connects the six view fields of HuikuanConfirmAdapter.ViewHolder to the child views with
 * matching resource ids inside a row, and disconnects them again. bind looks up each id through
 * the Finder and casts the view to the field's declared type. unbind sets those same fields to
 * null, so the holder stops referring to the row's views.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class HuikuanConfirmAdapter$ViewHolder$$ViewBinder<T extends HuikuanConfirmAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source view. The quoted field name
    // puts the field that failed, to look up or to cast, into the error message.
    view = finder.findRequiredView(source, R.id.work_report_time_one, "field 'workReportTimeOne'");
    target.workReportTimeOne = finder.castView(view, R.id.work_report_time_one, "field 'workReportTimeOne'");
    view = finder.findRequiredView(source, R.id.circle_1, "field 'circle1'");
    target.circle1 = finder.castView(view, R.id.circle_1, "field 'circle1'");
    view = finder.findRequiredView(source, R.id.company, "field 'company'");
    target.company = finder.castView(view, R.id.company, "field 'company'");
    view = finder.findRequiredView(source, R.id.huikuan_time, "field 'huikuanTime'");
    target.huikuanTime = finder.castView(view, R.id.huikuan_time, "field 'huikuanTime'");
    view = finder.findRequiredView(source, R.id.order_title, "field 'orderTitle'");
    target.orderTitle = finder.castView(view, R.id.order_title, "field 'orderTitle'");
    view = finder.findRequiredView(source, R.id.pay_money, "field 'payMoney'");
    target.payMoney = finder.castView(view, R.id.pay_money, "field 'payMoney'");
  }

  /**
   * The fields cleared here must match the fields bind assigned, one for one.
   */
  @Override public void unbind(T target) {
    target.workReportTimeOne = null;
    target.circle1 = null;
    target.company = null;
    target.huikuanTime = null;
    target.orderTitle = null;
    target.payMoney = null;
  }
}
