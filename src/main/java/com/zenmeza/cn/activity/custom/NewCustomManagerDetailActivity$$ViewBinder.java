/*
 * Binds the detail screen's widgets to the activity's fields and sends most of their taps to the
 * activity's single onClick handler. bind first lets the superclass binder handle the list-screen
 * views, then finds each view by resource id, stores it in its field and attaches a debouncing
 * listener where a click is wanted. unbind clears the same fields after the superclass clears its
 * own, so the activity holds no views once it is torn down.
 */
package com.zenmeza.cn.activity.custom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class NewCustomManagerDetailActivity$$ViewBinder<T extends com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity> extends com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder<T> {
  /**
   * super.bind runs first so the inherited list views are bound before this screen's own views.
   * findRequiredView raises an error if the id is not in the layout, and the quoted text names the
   * field or method that needed it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.customsea, "field 'customsea' and method 'onClick'");
    target.customsea = finder.castView(view, R.id.customsea, "field 'customsea'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap reaches target.onClick only once and does not open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.add, "field 'add' and method 'onClick'");
    target.add = finder.castView(view, R.id.add, "field 'add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // agreementTitle gets no listener because the activity's @OnClick list does not include
    // agreement_title; the same holds for customType, header and bmRecord below.
    target.agreementTitle = finder.castView(finder.findRequiredView(source, R.id.agreement_title, "field 'agreementTitle'"), R.id.agreement_title, "field 'agreementTitle'");
    view = finder.findRequiredView(source, R.id.iv_guanzhu_status, "field 'ivGuanzhuStatus' and method 'onClick'");
    target.ivGuanzhuStatus = finder.castView(view, R.id.iv_guanzhu_status, "field 'ivGuanzhuStatus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.customType = finder.castView(finder.findRequiredView(source, R.id.custom_type, "field 'customType'"), R.id.custom_type, "field 'customType'");
    view = finder.findRequiredView(source, R.id.tv_approve_info, "field 'tvApproveInfo' and method 'onClick'");
    target.tvApproveInfo = finder.castView(view, R.id.tv_approve_info, "field 'tvApproveInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_order_username, "field 'tvOrderUsername' and method 'onClick'");
    target.tvOrderUsername = finder.castView(view, R.id.tv_order_username, "field 'tvOrderUsername'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_order_detail, "field 'tvOrderDetail' and method 'onClick'");
    target.tvOrderDetail = finder.castView(view, R.id.tv_order_detail, "field 'tvOrderDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.header = finder.castView(finder.findRequiredView(source, R.id.header, "field 'header'"), R.id.header, "field 'header'");
    target.bmRecord = finder.castView(finder.findRequiredView(source, R.id.bm_record, "field 'bmRecord'"), R.id.bm_record, "field 'bmRecord'");
    view = finder.findRequiredView(source, R.id.bm_linkman, "field 'bmLinkman' and method 'onClick'");
    target.bmLinkman = finder.castView(view, R.id.bm_linkman, "field 'bmLinkman'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_chance, "field 'tvChance' and method 'onClick'");
    target.tvChance = finder.castView(view, R.id.tv_chance, "field 'tvChance'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bm_schedule, "field 'bmSchedule' and method 'onClick'");
    target.bmSchedule = finder.castView(view, R.id.bm_schedule, "field 'bmSchedule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bm_more, "field 'bmMore' and method 'onClick'");
    target.bmMore = finder.castView(view, R.id.bm_more, "field 'bmMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // agreement_status_layout is bound only for its click, with no field on the target, which is
    // why unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.agreement_status_layout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * The fourteen fields cleared here are exactly the fields bind assigned. The click listeners
   * stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.customsea = null;
    target.add = null;
    target.agreementTitle = null;
    target.ivGuanzhuStatus = null;
    target.customType = null;
    target.tvApproveInfo = null;
    target.tvOrderUsername = null;
    target.tvOrderDetail = null;
    target.header = null;
    target.bmRecord = null;
    target.bmLinkman = null;
    target.tvChance = null;
    target.bmSchedule = null;
    target.bmMore = null;
  }
}
