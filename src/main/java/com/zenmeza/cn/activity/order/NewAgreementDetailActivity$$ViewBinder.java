/*
 * Connects the contract detail layout to NewAgreementDetailActivity through ButterKnife. bind
 * looks up each view by id and casts it into the matching field of the target. For nine of the ids
 * it also installs a listener that forwards taps to the target's single onClick, which then tells
 * the views apart by id. unbind clears the twelve field references after the parent's unbind. The
 * parent binder runs first in both directions, so views owned by the base list screen are handled
 * before these. bind must run before any bound field is read, and the fields are null again after
 * unbind.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;

/**
 * Bounding T to the activity type lets bind write the activity's package-private view fields and
 * call its onClick directly, with no reflection.
 */
public class NewAgreementDetailActivity$$ViewBinder<T extends NewAgreementDetailActivity> extends BasePuToListActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent views are bound first; everything after this call only touches fields declared by the
    // detail activity itself.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error that quotes this description when the id is absent from
    // the layout. A renamed or removed id therefore shows up as soon as the screen binds, not
    // later as a null field.
    view = finder.findRequiredView(source, R.id.agreement_detail_title_add, "field 'agreementDetailTitleAdd' and method 'onClick'");
    target.agreementDetailTitleAdd = finder.castView(view, R.id.agreement_detail_title_add, "field 'agreementDetailTitleAdd'");
    // Every tap passes through the debouncing wrapper, which turns rapid repeat taps into a single
    // onClick call, so a double tap does not start the same screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    // Display-only views are found and cast in one expression, and no listener is attached.
    target.agreementTitle = finder.castView((View) finder.findRequiredView(source, R.id.agreement_title, "field 'agreementTitle'"), R.id.agreement_title, "field 'agreementTitle'");
    target.agreementMoney = finder.castView((View) finder.findRequiredView(source, R.id.agreement_money, "field 'agreementMoney'"), R.id.agreement_money, "field 'agreementMoney'");
    target.huikuanMoney = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_money, "field 'huikuanMoney'"), R.id.huikuan_money, "field 'huikuanMoney'");
    target.agreementStatus = finder.castView((View) finder.findRequiredView(source, R.id.agreement_status, "field 'agreementStatus'"), R.id.agreement_status, "field 'agreementStatus'");
    view = finder.findRequiredView(source, R.id.tv_approve_info, "field 'tvApproveInfo' and method 'onClick'");
    target.tvApproveInfo = finder.castView(view, R.id.tv_approve_info, "field 'tvApproveInfo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_order_username, "field 'tvOrderUsername' and method 'onClick'");
    target.tvOrderUsername = finder.castView(view, R.id.tv_order_username, "field 'tvOrderUsername'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_order_detail, "field 'tvOrderDetail' and method 'onClick'");
    target.tvOrderDetail = finder.castView(view, R.id.tv_order_detail, "field 'tvOrderDetail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_jiaofu_plan_info, "field 'rbJiaofuPlanInfo' and method 'onClick'");
    target.rbJiaofuPlanInfo = finder.castView(view, R.id.rb_jiaofu_plan_info, "field 'rbJiaofuPlanInfo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_jiaofu_record_info, "field 'rbJiaofuRecordInfo' and method 'onClick'");
    target.rbJiaofuRecordInfo = finder.castView(view, R.id.rb_jiaofu_record_info, "field 'rbJiaofuRecordInfo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_huikuan_plan, "field 'rbHuikuanPlan' and method 'onClick'");
    target.rbHuikuanPlan = finder.castView(view, R.id.rb_huikuan_plan, "field 'rbHuikuanPlan'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.rb_huikuan_record, "field 'rbHuikuanRecord' and method 'onClick'");
    target.rbHuikuanRecord = finder.castView(view, R.id.rb_huikuan_record, "field 'rbHuikuanRecord'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    // This id gets a click listener but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.agreement_status_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Only the field references are dropped here; the click listeners stay on the views and still
   * point at the target.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.agreementDetailTitleAdd = null;
    target.agreementTitle = null;
    target.agreementMoney = null;
    target.huikuanMoney = null;
    target.agreementStatus = null;
    target.tvApproveInfo = null;
    target.tvOrderUsername = null;
    target.tvOrderDetail = null;
    target.rbJiaofuPlanInfo = null;
    target.rbJiaofuRecordInfo = null;
    target.rbHuikuanPlan = null;
    target.rbHuikuanRecord = null;
  }
}
