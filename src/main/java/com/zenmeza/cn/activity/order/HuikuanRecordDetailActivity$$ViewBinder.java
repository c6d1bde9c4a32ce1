/*
 * Connects the detail activity's fields to views in its inflated layout and sends clicks on three
 * of them back to the activity. bind looks up each view by resource id in source through the
 * Finder, casts it to the field's declared widget type and stores it on target. The edit icon, the
 * delete icon and the confirm button also get a listener that forwards to target.onClick, which
 * tells them apart by view id. unbind clears the same fields so the activity stops holding its
 * views, and it has to mirror bind field for field.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class HuikuanRecordDetailActivity$$ViewBinder<T extends HuikuanRecordDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws an exception whose message includes the description string when the id
   * is absent from source, so every id listed here must exist in the layout being bound. The
   * single local view is reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both a field and a method because this one view backs the titleEdit
    // field and also the click binding set up just below.
    view = finder.findRequiredView(source, R.id.title_edit, "field 'titleEdit' and method 'onClick'");
    target.titleEdit = finder.<ImageView>castView(view, R.id.title_edit, "field 'titleEdit'");
    // Each listener captures the final target, so clicks reach the instance that was bound.
    // DebouncingOnClickListener suppresses a repeat click that arrives before it re-enables.
    // doClick passes the clicked view along so target.onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_del, "field 'titleDel' and method 'onClick'");
    target.titleDel = finder.<ImageView>castView(view, R.id.title_del, "field 'titleDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on the bindings are plain field bindings without listeners. castView checks the
    // found view against the declared widget type, so a field whose type changes in the activity
    // needs a matching element in the layout.
    view = finder.findRequiredView(source, R.id.huikan_detail_recored_hintmsg, "field 'huikanDetailRecoredHintmsg'");
    target.huikanDetailRecoredHintmsg = finder.<TextView>castView(view, R.id.huikan_detail_recored_hintmsg, "field 'huikanDetailRecoredHintmsg'");
    view = finder.findRequiredView(source, R.id.huikan_recored_kehu, "field 'huikanRecoredKehu'");
    target.huikanRecoredKehu = finder.<TextView>castView(view, R.id.huikan_recored_kehu, "field 'huikanRecoredKehu'");
    view = finder.findRequiredView(source, R.id.huikan_recored_order, "field 'huikanRecoredOrder'");
    target.huikanRecoredOrder = finder.<TextView>castView(view, R.id.huikan_recored_order, "field 'huikanRecoredOrder'");
    view = finder.findRequiredView(source, R.id.huikan_recored_date, "field 'huikanRecoredDate'");
    target.huikanRecoredDate = finder.<TextView>castView(view, R.id.huikan_recored_date, "field 'huikanRecoredDate'");
    view = finder.findRequiredView(source, R.id.huikan_recored_batchNo, "field 'huikanRecoredBatchNo'");
    target.huikanRecoredBatchNo = finder.<TextView>castView(view, R.id.huikan_recored_batchNo, "field 'huikanRecoredBatchNo'");
    view = finder.findRequiredView(source, R.id.huikan_recored_money, "field 'huikanRecoredMoney'");
    target.huikanRecoredMoney = finder.<TextView>castView(view, R.id.huikan_recored_money, "field 'huikanRecoredMoney'");
    view = finder.findRequiredView(source, R.id.huikuan_record_statue, "field 'huikuanRecordStatue'");
    target.huikuanRecordStatue = finder.<TextView>castView(view, R.id.huikuan_record_statue, "field 'huikuanRecordStatue'");
    view = finder.findRequiredView(source, R.id.huikan_recored_bill, "field 'huikanRecoredBill'");
    target.huikanRecoredBill = finder.<TextView>castView(view, R.id.huikan_recored_bill, "field 'huikanRecoredBill'");
    view = finder.findRequiredView(source, R.id.huikan_recored_pay, "field 'huikanRecoredPay'");
    target.huikanRecoredPay = finder.<TextView>castView(view, R.id.huikan_recored_pay, "field 'huikanRecoredPay'");
    view = finder.findRequiredView(source, R.id.huikan_recored_classify, "field 'huikanRecoredClassify'");
    target.huikanRecoredClassify = finder.<TextView>castView(view, R.id.huikan_recored_classify, "field 'huikanRecoredClassify'");
    view = finder.findRequiredView(source, R.id.huikuan_plan_creat_user, "field 'huikuanPlanCreatUser'");
    target.huikuanPlanCreatUser = finder.<TextView>castView(view, R.id.huikuan_plan_creat_user, "field 'huikuanPlanCreatUser'");
    view = finder.findRequiredView(source, R.id.huikuan_plan_creat_time, "field 'huikuanPlanCreatTime'");
    target.huikuanPlanCreatTime = finder.<TextView>castView(view, R.id.huikuan_plan_creat_time, "field 'huikuanPlanCreatTime'");
    view = finder.findRequiredView(source, R.id.huikan_recored_dutyUser, "field 'huikanRecoredDutyUser'");
    target.huikanRecoredDutyUser = finder.<TextView>castView(view, R.id.huikan_recored_dutyUser, "field 'huikanRecoredDutyUser'");
    view = finder.findRequiredView(source, R.id.huikan_recored_memo, "field 'huikanRecoredMemo'");
    target.huikanRecoredMemo = finder.<TextView>castView(view, R.id.huikan_recored_memo, "field 'huikanRecoredMemo'");
    view = finder.findRequiredView(source, R.id.huikan_recored_confirmUser, "field 'huikanRecoredConfirmUser'");
    target.huikanRecoredConfirmUser = finder.<TextView>castView(view, R.id.huikan_recored_confirmUser, "field 'huikanRecoredConfirmUser'");
    view = finder.findRequiredView(source, R.id.huikuan_plan_confirm_time, "field 'huikuanPlanConfirmTime'");
    target.huikuanPlanConfirmTime = finder.<TextView>castView(view, R.id.huikuan_plan_confirm_time, "field 'huikuanPlanConfirmTime'");
    view = finder.findRequiredView(source, R.id.huikuan_detail_record_content, "field 'huikuanDetailRecordContent'");
    // The content area is a ScrollView, and the activity toggles it against the hint text
    // depending on whether a detail record was parsed.
    target.huikuanDetailRecordContent = finder.<ScrollView>castView(view, R.id.huikuan_detail_record_content, "field 'huikuanDetailRecordContent'");
    // The confirm button gets a forwarding click listener like the two title icons. Its visibility
    // is decided later by the activity, not here.
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = finder.<Button>castView(view, R.id.btn_ok, "field 'btnOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_layout, "field 'confirmLayout'");
    target.confirmLayout = finder.<LinearLayout>castView(view, R.id.confirm_layout, "field 'confirmLayout'");
  }

  /**
   * Nulls every field assigned in bind. Listeners stay attached to the views themselves, so only
   * the activity's references are released. Any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.titleEdit = null;
    target.titleDel = null;
    target.huikanDetailRecoredHintmsg = null;
    target.huikanRecoredKehu = null;
    target.huikanRecoredOrder = null;
    target.huikanRecoredDate = null;
    target.huikanRecoredBatchNo = null;
    target.huikanRecoredMoney = null;
    target.huikuanRecordStatue = null;
    target.huikanRecoredBill = null;
    target.huikanRecoredPay = null;
    target.huikanRecoredClassify = null;
    target.huikuanPlanCreatUser = null;
    target.huikuanPlanCreatTime = null;
    target.huikanRecoredDutyUser = null;
    target.huikanRecoredMemo = null;
    target.huikanRecoredConfirmUser = null;
    target.huikuanPlanConfirmTime = null;
    target.huikuanDetailRecordContent = null;
    target.btnOk = null;
    target.confirmLayout = null;
  }
}
