/*
 * Binds the views of NewSalesDetailActivity's layout to its fields, wires three of them to its
 * onClick, and later clears those fields. bind looks up each view by resource id in the given
 * source through the ButterKnife Finder, casts it to the field's declared type and assigns it.
 * unbind nulls the same 24 fields. bind needs the layout already inflated, because
 * findRequiredView reports a missing view, using the description string, instead of returning
 * null.
 */
package com.zenmeza.cn.activity.sales;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

/**
 * T may be any subclass of the activity. Every field written here is package-visible in
 * NewSalesDetailActivity, which is why the binder has to live in the same package.
 */
public class NewSalesDetailActivity$$ViewBinder<T extends NewSalesDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each listener below captures target, not this
        // variable, so reassigning view later does not change which callback a button fires.
        View view;
        // The description names both the field and the method, so a failed lookup reports
        // everything that depends on this id.
        view = finder.findRequiredView(source, R.id.btn_sales_detail_edit, "field 'btnSalesDetailEdit' and method 'onClick'");
        target.btnSalesDetailEdit = finder.castView(view, R.id.btn_sales_detail_edit, "field 'btnSalesDetailEdit'");
        // DebouncingOnClickListener ignores further clicks until the current one has been handled
        // on the main thread. A quick double tap on edit therefore launches the edit screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Same pattern as the edit button: this button also routes to target.onClick, which tells
        // the three clickable views apart by id.
        view = finder.findRequiredView(source, R.id.sales_detail_right_btn, "field 'salesDetailRightBtn' and method 'onClick'");
        target.salesDetailRightBtn = finder.castView(view, R.id.sales_detail_right_btn, "field 'salesDetailRightBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // From here on the views are plain fields with no listener. castView checks the view
        // against the field's type and names the field if it does not match.
        view = finder.findRequiredView(source, R.id.tv_sales_detail_hint, "field 'tvSalesDetailHint'");
        target.tvSalesDetailHint = finder.castView(view, R.id.tv_sales_detail_hint, "field 'tvSalesDetailHint'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_no, "field 'tvSalesDetailNo'");
        target.tvSalesDetailNo = finder.castView(view, R.id.tv_sales_detail_no, "field 'tvSalesDetailNo'");
        view = finder.findRequiredView(source, R.id.btn_sales_detail_state, "field 'btnSalesDetailState'");
        target.btnSalesDetailState = finder.castView(view, R.id.btn_sales_detail_state, "field 'btnSalesDetailState'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_custom, "field 'tvSalesDetailCustom'");
        target.tvSalesDetailCustom = finder.castView(view, R.id.tv_sales_detail_custom, "field 'tvSalesDetailCustom'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_money, "field 'tvSalesDetailMoney'");
        target.tvSalesDetailMoney = finder.castView(view, R.id.tv_sales_detail_money, "field 'tvSalesDetailMoney'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_proposer, "field 'tvSalesDetailProposer'");
        target.tvSalesDetailProposer = finder.castView(view, R.id.tv_sales_detail_proposer, "field 'tvSalesDetailProposer'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_principal, "field 'tvSalesDetailPrincipal'");
        target.tvSalesDetailPrincipal = finder.castView(view, R.id.tv_sales_detail_principal, "field 'tvSalesDetailPrincipal'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_time, "field 'tvSalesDetailTime'");
        target.tvSalesDetailTime = finder.castView(view, R.id.tv_sales_detail_time, "field 'tvSalesDetailTime'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_description, "field 'tvSalesDetailDescription'");
        target.tvSalesDetailDescription = finder.castView(view, R.id.tv_sales_detail_description, "field 'tvSalesDetailDescription'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_actual_cost, "field 'tvSalesDetailActualCost'");
        target.tvSalesDetailActualCost = finder.castView(view, R.id.tv_sales_detail_actual_cost, "field 'tvSalesDetailActualCost'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_actual_sum, "field 'tvSalesDetailActualSum'");
        target.tvSalesDetailActualSum = finder.castView(view, R.id.tv_sales_detail_actual_sum, "field 'tvSalesDetailActualSum'");
        view = finder.findRequiredView(source, R.id.tv_sales_detail_summary, "field 'tvSalesDetailSummary'");
        target.tvSalesDetailSummary = finder.castView(view, R.id.tv_sales_detail_summary, "field 'tvSalesDetailSummary'");
        view = finder.findRequiredView(source, R.id.iv_approve_state, "field 'ivApproveState'");
        target.ivApproveState = finder.castView(view, R.id.iv_approve_state, "field 'ivApproveState'");
        view = finder.findRequiredView(source, R.id.lv_sales_detail_product, "field 'lvSalesDetailProduct'");
        target.lvSalesDetailProduct = finder.castView(view, R.id.lv_sales_detail_product, "field 'lvSalesDetailProduct'");
        view = finder.findRequiredView(source, R.id.lv_sales_detail_goods, "field 'lvSalesDetailGoods'");
        target.lvSalesDetailGoods = finder.castView(view, R.id.lv_sales_detail_goods, "field 'lvSalesDetailGoods'");
        // The divider field is typed as a plain View, so it is assigned directly without castView.
        view = finder.findRequiredView(source, R.id.sales_dateil_line_view, "field 'salesDateilLineView'");
        target.salesDateilLineView = view;
        view = finder.findRequiredView(source, R.id.tv_sales_detail_good_sum, "field 'tvSalesDetailGoodSum'");
        target.tvSalesDetailGoodSum = finder.castView(view, R.id.tv_sales_detail_good_sum, "field 'tvSalesDetailGoodSum'");
        // Third and last clicked view. onClick decides from the loaded promote whether it starts
        // an approval or only shows one.
        view = finder.findRequiredView(source, R.id.btn_sales_detail_approval, "field 'btnSalesDetailApproval' and method 'onClick'");
        target.btnSalesDetailApproval = finder.castView(view, R.id.btn_sales_detail_approval, "field 'btnSalesDetailApproval'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_product, "field 'tvProduct'");
        target.tvProduct = finder.castView(view, R.id.tv_product, "field 'tvProduct'");
        view = finder.findRequiredView(source, R.id.tv_goods, "field 'tvGoods'");
        target.tvGoods = finder.castView(view, R.id.tv_goods, "field 'tvGoods'");
        view = finder.findRequiredView(source, R.id.sv_sales_detail, "field 'svSalesDetail'");
        target.svSalesDetail = finder.castView(view, R.id.sv_sales_detail, "field 'svSalesDetail'");
        // linearLayout is bound last; the activity's initViews gives it focus, so it must be set
        // by then.
        view = finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'");
        target.linearLayout = finder.castView(view, R.id.linearLayout, "field 'linearLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields bind assigned, in the same order, so the activity no longer
        // holds the views. The click listeners set on the views are not removed here.
        target.btnSalesDetailEdit = null;
        target.salesDetailRightBtn = null;
        target.tvSalesDetailHint = null;
        target.tvSalesDetailNo = null;
        target.btnSalesDetailState = null;
        target.tvSalesDetailCustom = null;
        target.tvSalesDetailMoney = null;
        target.tvSalesDetailProposer = null;
        target.tvSalesDetailPrincipal = null;
        target.tvSalesDetailTime = null;
        target.tvSalesDetailDescription = null;
        target.tvSalesDetailActualCost = null;
        target.tvSalesDetailActualSum = null;
        target.tvSalesDetailSummary = null;
        target.ivApproveState = null;
        target.lvSalesDetailProduct = null;
        target.lvSalesDetailGoods = null;
        target.salesDateilLineView = null;
        target.tvSalesDetailGoodSum = null;
        target.btnSalesDetailApproval = null;
        target.tvProduct = null;
        target.tvGoods = null;
        target.svSalesDetail = null;
        target.linearLayout = null;
    }
}
