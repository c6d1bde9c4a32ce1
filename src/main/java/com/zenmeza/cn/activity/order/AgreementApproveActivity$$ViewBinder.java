/*
 * Wires the agreement approval screen's views to its fields and click handler, in the ButterKnife
 * binder style. In bind, each view is looked up by resource id in the source, cast to the field's
 * type and stored on the target. Two views also get a debouncing click listener that forwards to
 * target.onClick, which tells them apart by id. Unbind sets every stored field back to null, so
 * bind must run before the fields are read and unbind after the screen is done with them.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * The bound type is capped at AgreementApproveActivity, and the binder writes its package-private
 * fields directly, so it must stay in the same package as that activity.
 */
public class AgreementApproveActivity$$ViewBinder<T extends com.zenmeza.cn.activity.order.AgreementApproveActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, since each view is only needed until it is cast and
    // stored or given a listener.
    View view;
    // The description string is only used in the error raised when the layout has no view with
    // this id, so a renamed or removed id fails here at bind time.
    view = finder.findRequiredView(source, R.id.agreement_title, "field 'agreementTitle'");
    // castView's generic return type is inferred from the field being assigned, so the declared
    // field type decides the cast, here a TextView.
    target.agreementTitle = finder.castView(view, R.id.agreement_title, "field 'agreementTitle'");
    view = finder.findRequiredView(source, R.id.agreement_custom, "field 'agreementCustom'");
    target.agreementCustom = finder.castView(view, R.id.agreement_custom, "field 'agreementCustom'");
    view = finder.findRequiredView(source, R.id.tv_agreement_number, "field 'tvAgreementNumber'");
    target.tvAgreementNumber = finder.castView(view, R.id.tv_agreement_number, "field 'tvAgreementNumber'");
    view = finder.findRequiredView(source, R.id.sign_time, "field 'signTime'");
    target.signTime = finder.castView(view, R.id.sign_time, "field 'signTime'");
    view = finder.findRequiredView(source, R.id.start_time, "field 'startTime'");
    target.startTime = finder.castView(view, R.id.start_time, "field 'startTime'");
    view = finder.findRequiredView(source, R.id.end_time, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.end_time, "field 'endTime'");
    view = finder.findRequiredView(source, R.id.tv_custom_sign, "field 'tvCustomSign'");
    target.tvCustomSign = finder.castView(view, R.id.tv_custom_sign, "field 'tvCustomSign'");
    view = finder.findRequiredView(source, R.id.tv_agreement_money, "field 'tvAgreementMoney'");
    target.tvAgreementMoney = finder.castView(view, R.id.tv_agreement_money, "field 'tvAgreementMoney'");
    view = finder.findRequiredView(source, R.id.tv_agreement_state, "field 'tvAgreementState'");
    target.tvAgreementState = finder.castView(view, R.id.tv_agreement_state, "field 'tvAgreementState'");
    view = finder.findRequiredView(source, R.id.about_business, "field 'aboutBusiness'");
    target.aboutBusiness = finder.castView(view, R.id.about_business, "field 'aboutBusiness'");
    view = finder.findRequiredView(source, R.id.tv_pay_methed, "field 'tvPayMethed'");
    target.tvPayMethed = finder.castView(view, R.id.tv_pay_methed, "field 'tvPayMethed'");
    view = finder.findRequiredView(source, R.id.tv_delivery_place, "field 'tvDeliveryPlace'");
    target.tvDeliveryPlace = finder.castView(view, R.id.tv_delivery_place, "field 'tvDeliveryPlace'");
    view = finder.findRequiredView(source, R.id.tv_product_service, "field 'tvProductService'");
    target.tvProductService = finder.castView(view, R.id.tv_product_service, "field 'tvProductService'");
    view = finder.findRequiredView(source, R.id.contract_proper, "field 'contractProper'");
    target.contractProper = finder.castView(view, R.id.contract_proper, "field 'contractProper'");
    view = finder.findRequiredView(source, R.id.tv_remarks, "field 'tvRemarks'");
    target.tvRemarks = finder.castView(view, R.id.tv_remarks, "field 'tvRemarks'");
    view = finder.findRequiredView(source, R.id.listview1, "field 'listview1'");
    // Same pattern, but the inferred cast is to the custom ReListView type declared on the field.
    target.listview1 = finder.castView(view, R.id.listview1, "field 'listview1'");
    view = finder.findRequiredView(source, R.id.iv_approve_state, "field 'ivApproveState'");
    target.ivApproveState = finder.castView(view, R.id.iv_approve_state, "field 'ivApproveState'");
    // The description names both the field and onClick because this one view is stored and also
    // given a listener.
    view = finder.findRequiredView(source, R.id.btn_go_approve, "field 'btnGoApprove' and method 'onClick'");
    target.btnGoApprove = finder.castView(view, R.id.btn_go_approve, "field 'btnGoApprove'");
    // The debouncing listener ignores repeat clicks that arrive before the previous click is
    // handled, then hands the view to target.onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_approver, "field 'tvApprover'");
    target.tvApprover = finder.castView(view, R.id.tv_approver, "field 'tvApprover'");
    // This view has no field on the target; it is looked up only to attach the shared onClick, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.setting_pic_layout_mark, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay attached to their
   * views.
   */
  @Override
  public void unbind(T target) {
    target.agreementTitle = null;
    target.agreementCustom = null;
    target.tvAgreementNumber = null;
    target.signTime = null;
    target.startTime = null;
    target.endTime = null;
    target.tvCustomSign = null;
    target.tvAgreementMoney = null;
    target.tvAgreementState = null;
    target.aboutBusiness = null;
    target.tvPayMethed = null;
    target.tvDeliveryPlace = null;
    target.tvProductService = null;
    target.contractProper = null;
    target.tvRemarks = null;
    target.listview1 = null;
    target.ivApproveState = null;
    target.btnGoApprove = null;
    target.tvApprover = null;
  }
}
