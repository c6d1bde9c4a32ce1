/*
 * Connects OrderNoApproveActivity's fields and click handler to the views in its layout. bind
 * looks up each view by id in source, casts it to the field's type and assigns it to the target.
 * The approve button and the detail-layout view also get a debouncing click listener that forwards
 * to the target's onClick. unbind only clears the fields, and the listeners stay on the views.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * T is bound to the activity type so the binder can write the activity's package-private fields
 * directly.
 */
public class OrderNoApproveActivity$$ViewBinder<T extends com.zenmeza.cn.activity.order.OrderNoApproveActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing from the layout, so
    // every view listed here must exist. castView fails in the same way when the view is not of
    // the field's type.
    view = finder.findRequiredView(source, R.id.order_title, "field 'orderTitle'");
    target.orderTitle = finder.castView(view, R.id.order_title, "field 'orderTitle'");
    view = finder.findRequiredView(source, R.id.order_custom, "field 'orderCustom'");
    target.orderCustom = finder.castView(view, R.id.order_custom, "field 'orderCustom'");
    view = finder.findRequiredView(source, R.id.tv_order_number, "field 'tvOrderNumber'");
    target.tvOrderNumber = finder.castView(view, R.id.tv_order_number, "field 'tvOrderNumber'");
    view = finder.findRequiredView(source, R.id.order_linkman_phone, "field 'orderLinkmanPhone'");
    target.orderLinkmanPhone = finder.castView(view, R.id.order_linkman_phone, "field 'orderLinkmanPhone'");
    view = finder.findRequiredView(source, R.id.arrive_time, "field 'arriveTime'");
    target.arriveTime = finder.castView(view, R.id.arrive_time, "field 'arriveTime'");
    view = finder.findRequiredView(source, R.id.createrName, "field 'createrName'");
    target.createrName = finder.castView(view, R.id.createrName, "field 'createrName'");
    view = finder.findRequiredView(source, R.id.tv_creat_time, "field 'tvCreatTime'");
    target.tvCreatTime = finder.castView(view, R.id.tv_creat_time, "field 'tvCreatTime'");
    view = finder.findRequiredView(source, R.id.tv_receiver_address, "field 'tvReceiverAddress'");
    target.tvReceiverAddress = finder.castView(view, R.id.tv_receiver_address, "field 'tvReceiverAddress'");
    view = finder.findRequiredView(source, R.id.tv_receiver, "field 'tvReceiver'");
    target.tvReceiver = finder.castView(view, R.id.tv_receiver, "field 'tvReceiver'");
    view = finder.findRequiredView(source, R.id.send_things_note, "field 'sendThingsNote'");
    target.sendThingsNote = finder.castView(view, R.id.send_things_note, "field 'sendThingsNote'");
    view = finder.findRequiredView(source, R.id.about_business, "field 'aboutBusiness'");
    target.aboutBusiness = finder.castView(view, R.id.about_business, "field 'aboutBusiness'");
    view = finder.findRequiredView(source, R.id.iv_approve_state, "field 'ivApproveState'");
    target.ivApproveState = finder.castView(view, R.id.iv_approve_state, "field 'ivApproveState'");
    view = finder.findRequiredView(source, R.id.tv_total, "field 'tvTotal'");
    target.tvTotal = finder.castView(view, R.id.tv_total, "field 'tvTotal'");
    view = finder.findRequiredView(source, R.id.lv_product, "field 'lvProduct'");
    target.lvProduct = finder.castView(view, R.id.lv_product, "field 'lvProduct'");
    view = finder.findRequiredView(source, R.id.listview1, "field 'listview1'");
    target.listview1 = finder.castView(view, R.id.listview1, "field 'listview1'");
    // The button is both stored in a field and wired to onClick, which is why its error
    // description names both.
    view = finder.findRequiredView(source, R.id.btn_go_approve, "field 'btnGoApprove' and method 'onClick'");
    target.btnGoApprove = finder.castView(view, R.id.btn_go_approve, "field 'btnGoApprove'");
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so rapid repeat taps reach onClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'");
    target.linearLayout = finder.castView(view, R.id.linearLayout, "field 'linearLayout'");
    // This view has no field, only a click handler, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.setting_pic_layout_mark, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Sets every bound field back to null so the activity no longer holds its views after unbinding.
   * The click listeners installed in bind are not removed.
   */
  @Override
  public void unbind(T target) {
    target.orderTitle = null;
    target.orderCustom = null;
    target.tvOrderNumber = null;
    target.orderLinkmanPhone = null;
    target.arriveTime = null;
    target.createrName = null;
    target.tvCreatTime = null;
    target.tvReceiverAddress = null;
    target.tvReceiver = null;
    target.sendThingsNote = null;
    target.aboutBusiness = null;
    target.ivApproveState = null;
    target.tvTotal = null;
    target.lvProduct = null;
    target.listview1 = null;
    target.btnGoApprove = null;
    target.linearLayout = null;
  }
}
