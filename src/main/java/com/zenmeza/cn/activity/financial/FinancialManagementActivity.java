/*
 * Financial menu screen that turns taps on its five entries into navigation. onClick switches on
 * the view id and starts the matching list screen, passing its title in the "title" extra; the
 * help entry opens a web view with the financial help text instead. The layout comes from
 * getLayoutId, and the click wiring comes from the @OnClick ids through the generated binder.
 */
package com.zenmeza.cn.activity.financial;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.base.BaseBindActivity;

public class FinancialManagementActivity extends BaseBindActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fancial_management;
    }

    @Override
    @OnClick({R.id.title_help,R.id.agreement_and_order_layout,R.id.huikuan_record_layout,R.id.huikuan_plan_layout,
            R.id.huikuan_record_plan_compare_layout})
    public void onClick(View view){
        // An id that none of the cases match falls through the switch and does nothing.
        switch(view.getId()) {
            case R.id.agreement_and_order_layout://合同订单
                Intent intent = new Intent(context, FinanceOrderAgreActivity.class);
                intent.putExtra("title","合同/订单");
                startActivity(intent);
                break;
            case R.id.huikuan_record_layout:
                // The intent variable declared in the first case is shared by the whole switch
                // block. Each case must assign it before use.
                intent = new Intent(context, FinanceRecordActivity.class);
                intent.putExtra("title","回款记录");
                // Only the record list gets flag "1", matching what it passes on to its own detail
                // and add screens.
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
            case R.id.huikuan_plan_layout:
                intent = new Intent(context, FinancePlanActivity.class);
                intent.putExtra("title","回款计划");
                startActivity(intent);
                break;
            case R.id.huikuan_record_plan_compare_layout:
                intent = new Intent(context, FinancePlanRecordActivity.class);
                intent.putExtra("title","回款计划与记录对比");
                startActivity(intent);
                break;
            case R.id.title_help:
                PublishWebViewActivity.start(context, "财务管理",getResources().getString(R.string.help_financial));
                break;
        }
    }
}
