/*
 * Connects the five view fields of MyOrderListAdapter.ViewHolder to the child views with matching
 * resource ids inside a row, and disconnects them again. bind finds each id through the Finder and
 * casts it to the field's type. unbind sets those fields to null.
 */
package com.zenmeza.cn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class MyOrderListAdapter$ViewHolder$$ViewBinder<T extends MyOrderListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the row. The quoted field name tells which one
    // failed.
    view = finder.findRequiredView(source, R.id.order_title_tv, "field 'orderTitleTv'");
    target.orderTitleTv = finder.castView(view, R.id.order_title_tv, "field 'orderTitleTv'");
    view = finder.findRequiredView(source, R.id.circle_1, "field 'circle1'");
    target.circle1 = finder.castView(view, R.id.circle_1, "field 'circle1'");
    view = finder.findRequiredView(source, R.id.tv_order_number, "field 'tvOrderNumber'");
    target.tvOrderNumber = finder.castView(view, R.id.tv_order_number, "field 'tvOrderNumber'");
    view = finder.findRequiredView(source, R.id.order_time, "field 'orderTime'");
    target.orderTime = finder.castView(view, R.id.order_time, "field 'orderTime'");
    view = finder.findRequiredView(source, R.id.order_status, "field 'orderStatus'");
    target.orderStatus = finder.castView(view, R.id.order_status, "field 'orderStatus'");
  }

  /**
   * The fields cleared here must match the fields bind assigned, one for one.
   */
  @Override public void unbind(T target) {
    target.orderTitleTv = null;
    target.circle1 = null;
    target.tvOrderNumber = null;
    target.orderTime = null;
    target.orderStatus = null;
  }
}
