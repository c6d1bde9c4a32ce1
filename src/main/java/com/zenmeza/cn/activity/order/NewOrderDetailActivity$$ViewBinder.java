/*
 * Binds the order-detail activity's view fields by resource id within the given source and routes
 * the clicks of eight of those views to the activity's one onClick method. `bind` must run after
 * the layout exists. Each bound view is looked up, cast to the field's declared type and assigned
 * straight into the target's fields. `unbind` clears the same fifteen fields.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

/**
 * T is bounded by the activity type so every field can be written directly, which means each bound
 * field must be reachable from this package rather than private.
 */
public class NewOrderDetailActivity$$ViewBinder<T extends com.zenmeza.cn.activity.order.NewOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each view that needs both a field and a listener, so the found view is not looked
    // up twice.
    View view;
    // ButterKnife's findRequiredView throws if the id is missing from the source; the description
    // names both the field and the method so that error says which member needed the view.
    view = finder.findRequiredView(source, R.id.agreement_detail_title_add, "field 'agreementDetailTitleAdd' and method 'onClick'");
    target.agreementDetailTitleAdd = finder.castView(view, R.id.agreement_detail_title_add, "field 'agreementDetailTitleAdd'");
    // Butterknife's debouncing listener drops a click that arrives while a previous debounced
    // click is still being handled, then forwards the view to target.onClick, which switches on
    // the view id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // Views that only need a field are found and cast in one expression; a view whose type does
    // not match the field fails here at bind time.
    target.orderTitle = finder.castView(finder.findRequiredView(source, R.id.order_title, "field 'orderTitle'"), R.id.order_title, "field 'orderTitle'");
    target.orderStatus = finder.castView(finder.findRequiredView(source, R.id.order_status, "field 'orderStatus'"), R.id.order_status, "field 'orderStatus'");
    target.orderMoney = finder.castView(finder.findRequiredView(source, R.id.order_money, "field 'orderMoney'"), R.id.order_money, "field 'orderMoney'");
    target.huikuanMoney = finder.castView(finder.findRequiredView(source, R.id.huikuan_money, "field 'huikuanMoney'"), R.id.huikuan_money, "field 'huikuanMoney'");
    view = finder.findRequiredView(source, R.id.tv_approve_info, "field 'tvApproveInfo' and method 'onClick'");
    target.tvApproveInfo = finder.castView(view, R.id.tv_approve_info, "field 'tvApproveInfo'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_order_username, "field 'tvOrderUsername' and method 'onClick'");
    target.tvOrderUsername = finder.castView(view, R.id.tv_order_username, "field 'tvOrderUsername'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_order_detail, "field 'tvOrderDetail' and method 'onClick'");
    target.tvOrderDetail = finder.castView(view, R.id.tv_order_detail, "field 'tvOrderDetail'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // No listener is attached to rbJchukuInfo, so tapping it does nothing through this binder.
    target.rbJchukuInfo = finder.castView(finder.findRequiredView(source, R.id.rb_jchuku_info, "field 'rbJchukuInfo'"), R.id.rb_jchuku_info, "field 'rbJchukuInfo'");
    view = finder.findRequiredView(source, R.id.rb_fahuo_info, "field 'rbFahuoInfo' and method 'onClick'");
    target.rbFahuoInfo = finder.castView(view, R.id.rb_fahuo_info, "field 'rbFahuoInfo'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rb_tuihuo, "field 'rbTuihuo' and method 'onClick'");
    target.rbTuihuo = finder.castView(view, R.id.rb_tuihuo, "field 'rbTuihuo'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rb_huikuan_plan, "field 'rbHuikuanPlan' and method 'onClick'");
    target.rbHuikuanPlan = finder.castView(view, R.id.rb_huikuan_plan, "field 'rbHuikuanPlan'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rb_huikuan_record, "field 'rbHuikuanRecord' and method 'onClick'");
    target.rbHuikuanRecord = finder.castView(view, R.id.rb_huikuan_record, "field 'rbHuikuanRecord'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    // The list's item clicks are wired by the activity itself, not here.
    target.listView = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'listView'"), R.id.listview, "field 'listView'");
    target.tvError = finder.castView(finder.findRequiredView(source, R.id.tv_error, "field 'tvError'"), R.id.tv_error, "field 'tvError'");
  }

  @Override
  public void unbind(T target) {
    target.agreementDetailTitleAdd = null;
    target.orderTitle = null;
    target.orderStatus = null;
    target.orderMoney = null;
    target.huikuanMoney = null;
    target.tvApproveInfo = null;
    target.tvOrderUsername = null;
    target.tvOrderDetail = null;
    target.rbJchukuInfo = null;
    target.rbFahuoInfo = null;
    target.rbTuihuo = null;
    target.rbHuikuanPlan = null;
    target.rbHuikuanRecord = null;
    target.listView = null;
    target.tvError = null;
  }
}
