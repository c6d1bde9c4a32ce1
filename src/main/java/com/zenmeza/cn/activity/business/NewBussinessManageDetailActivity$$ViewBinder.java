/*
 * Attaches the detail screen's views to the fields of a NewBussinessManageDetailActivity and later
 * clears them. bind first lets the parent binder fill the inherited list-screen views. It then
 * looks up each required view in source by id and casts it into the matching target field. Eleven
 * of the fourteen views also get a debouncing click listener that forwards to target.onClick.
 * unbind runs the parent's unbind and then nulls the same fourteen fields, so bind must run before
 * unbind and the two field sets have to be kept in step.
 */
package com.zenmeza.cn.activity.business;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BasePuToListActivity$$ViewBinder;

/**
 * T is bound to the detail activity so every cast below lands in a field of that class, and the
 * same T is passed up so the parent binder fills the inherited fields on the same target object.
 */
public class NewBussinessManageDetailActivity$$ViewBinder<T extends NewBussinessManageDetailActivity> extends BasePuToListActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first so the inherited views are in place before the detail views
        // are looked up; without this call those inherited fields stay null.
        super.bind(finder, target, source);

        // One local is reused for each view that needs both a field and a listener, because the
        // listener has to go on the same found view that was cast into the field.
        View view;
        // The text argument names the field and the method being bound, so if the id cannot be
        // found in source the reported failure says which binding it was.
        view = finder.findRequiredView(source, R.id.add, "field 'add' and method 'onClick'");
        target.add = finder.castView(view, R.id.add, "field 'add'");
        // DebouncingOnClickListener drops clicks that arrive too close together, so a quick double
        // tap starts at most one action; every listener here calls the same target.onClick, which
        // then switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without a click handler are found and cast in one expression; the id and
        // description appear twice because the lookup and the cast each report them if they fail.
        target.bussineeMoney = finder.castView(finder.findRequiredView(source, R.id.bussinee_money, "field 'bussineeMoney'"), R.id.bussinee_money, "field 'bussineeMoney'");
        view = finder.findRequiredView(source, R.id.iv_guanzhu_status, "field 'ivGuanzhuStatus' and method 'onClick'");
        target.ivGuanzhuStatus = finder.castView(view, R.id.iv_guanzhu_status, "field 'ivGuanzhuStatus'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvBussinessCustom = finder.castView(finder.findRequiredView(source, R.id.tv_bussiness_custom, "field 'tvBussinessCustom'"), R.id.tv_bussiness_custom, "field 'tvBussinessCustom'");
        target.customType = finder.castView(finder.findRequiredView(source, R.id.custom_type, "field 'customType'"), R.id.custom_type, "field 'customType'");
        view = finder.findRequiredView(source, R.id.bussiness_status_layout, "field 'bussinessStatusLayout' and method 'onClick'");
        target.bussinessStatusLayout = finder.castView(view, R.id.bussiness_status_layout, "field 'bussinessStatusLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_approve_info, "field 'tvApproveInfo' and method 'onClick'");
        target.tvApproveInfo = finder.castView(view, R.id.tv_approve_info, "field 'tvApproveInfo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_order_username, "field 'tvOrderUsername' and method 'onClick'");
        target.tvOrderUsername = finder.castView(view, R.id.tv_order_username, "field 'tvOrderUsername'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_order_detail, "field 'tvOrderDetail' and method 'onClick'");
        target.tvOrderDetail = finder.castView(view, R.id.tv_order_detail, "field 'tvOrderDetail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bm_record, "field 'bmRecord' and method 'onClick'");
        target.bmRecord = finder.castView(view, R.id.bm_record, "field 'bmRecord'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bm_linkman, "field 'bmLinkman' and method 'onClick'");
        target.bmLinkman = finder.castView(view, R.id.bm_linkman, "field 'bmLinkman'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bm_product, "field 'bmProduct' and method 'onClick'");
        target.bmProduct = finder.castView(view, R.id.bm_product, "field 'bmProduct'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bm_schedule, "field 'bmSchedule' and method 'onClick'");
        target.bmSchedule = finder.castView(view, R.id.bm_schedule, "field 'bmSchedule'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bm_order, "field 'bmOrder' and method 'onClick'");
        target.bmOrder = finder.castView(view, R.id.bm_order, "field 'bmOrder'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        // Parent fields are released first, then each field set in bind is nulled so the activity
        // keeps no references to views after unbind; a field added to bind needs a matching line
        // here.
        super.unbind(target);

        target.add = null;
        target.bussineeMoney = null;
        target.ivGuanzhuStatus = null;
        target.tvBussinessCustom = null;
        target.customType = null;
        target.bussinessStatusLayout = null;
        target.tvApproveInfo = null;
        target.tvOrderUsername = null;
        target.tvOrderDetail = null;
        target.bmRecord = null;
        target.bmLinkman = null;
        target.bmProduct = null;
        target.bmSchedule = null;
        target.bmOrder = null;
    }
}
