/*
 * Connects the layout's views to the detail activity's fields and sends taps on the two title
 * icons to its click handler. bind looks up each required view by id in source, checks it against
 * the field's declared type, and stores it on target. The edit and delete icons also get debounced
 * click listeners that forward to target.onClick. unbind clears every field that bind set, so it
 * belongs after bind, once the views are no longer used.
 */
package com.zenmeza.cn.activity.order;

import android.view.View;

import butterknife.ButterKnife;

import com.zenmeza.cn.R;

public class HuikuanPlanDetailActivity$$ViewBinder<T extends com.zenmeza.cn.activity.order.HuikuanPlanDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from the inflated layout. The description string
   * names the field and the method, so the error says which binding failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused here because the same looked-up view is stored in the field and
    // then given the click listener.
    view = finder.findRequiredView(source, R.id.title_edit, "field 'titleEdit' and method 'onClick'");
    target.titleEdit = finder.castView(view, R.id.title_edit, "field 'titleEdit'");
    // The debouncing listener drops rapid repeat taps before calling doClick. This keeps a double
    // tap from opening two editors or two delete dialogs.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_del, "field 'titleDel' and method 'onClick'");
    target.titleDel = finder.castView(view, R.id.title_del, "field 'titleDel'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    // The remaining views have no listeners, so each is found and cast in one expression and the
    // local view is not kept.
    target.huikan_detail_plan_hintmsg = finder.castView((View) finder.findRequiredView(source, R.id.huikan_detail_plan_hintmsg, "field 'huikan_detail_plan_hintmsg'"), R.id.huikan_detail_plan_hintmsg, "field 'huikan_detail_plan_hintmsg'");
    target.huikuanPlanKehu = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_kehu, "field 'huikuanPlanKehu'"), R.id.huikuan_plan_kehu, "field 'huikuanPlanKehu'");
    target.huikuanPlanOrder = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_order, "field 'huikuanPlanOrder'"), R.id.huikuan_plan_order, "field 'huikuanPlanOrder'");
    target.huikuanPlanDate = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_date, "field 'huikuanPlanDate'"), R.id.huikuan_plan_date, "field 'huikuanPlanDate'");
    target.huikuanPlanBatchNo = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_batchNo, "field 'huikuanPlanBatchNo'"), R.id.huikuan_plan_batchNo, "field 'huikuanPlanBatchNo'");
    target.huikuanPlanMoney = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_money, "field 'huikuanPlanMoney'"), R.id.huikuan_plan_money, "field 'huikuanPlanMoney'");
    target.huikuanPlanRealIncome = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_real_income, "field 'huikuanPlanRealIncome'"), R.id.huikuan_plan_real_income, "field 'huikuanPlanRealIncome'");
    target.huikuanPlanStatue = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_statue, "field 'huikuanPlanStatue'"), R.id.huikuan_plan_statue, "field 'huikuanPlanStatue'");
    target.huikuanPlanCreatUser = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_creat_user, "field 'huikuanPlanCreatUser'"), R.id.huikuan_plan_creat_user, "field 'huikuanPlanCreatUser'");
    target.huikuanPlanCreatTime = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_creat_time, "field 'huikuanPlanCreatTime'"), R.id.huikuan_plan_creat_time, "field 'huikuanPlanCreatTime'");
    target.huikuanPlanDutyUser = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_dutyUser, "field 'huikuanPlanDutyUser'"), R.id.huikuan_plan_dutyUser, "field 'huikuanPlanDutyUser'");
    target.huikuanPlanMemo = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_plan_memo, "field 'huikuanPlanMemo'"), R.id.huikuan_plan_memo, "field 'huikuanPlanMemo'");
    // castView checks the view against the field's type. This field is a ScrollView rather than a
    // TextView, so the view with this id must be a ScrollView in the layout.
    target.huikuanDetailPlanContent = finder.castView((View) finder.findRequiredView(source, R.id.huikuan_detail_plan_content, "field 'huikuanDetailPlanContent'"), R.id.huikuan_detail_plan_content, "field 'huikuanDetailPlanContent'");
  }

  /**
   * Nulls exactly the fifteen fields assigned in bind, so any later access to them in the activity
   * sees null.
   */
  @Override public void unbind(T target) {
    target.titleEdit = null;
    target.titleDel = null;
    target.huikan_detail_plan_hintmsg = null;
    target.huikuanPlanKehu = null;
    target.huikuanPlanOrder = null;
    target.huikuanPlanDate = null;
    target.huikuanPlanBatchNo = null;
    target.huikuanPlanMoney = null;
    target.huikuanPlanRealIncome = null;
    target.huikuanPlanStatue = null;
    target.huikuanPlanCreatUser = null;
    target.huikuanPlanCreatTime = null;
    target.huikuanPlanDutyUser = null;
    target.huikuanPlanMemo = null;
    target.huikuanDetailPlanContent = null;
  }
}
