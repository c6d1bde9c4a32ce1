/*
 * Acts as a menu of sales statistics reports, where each of eight layout rows opens a different
 * report activity. onCreate binds the views so their clicks reach onClick. onClick picks the
 * activity from the clicked view's id and passes a Chinese heading under the "title" extra.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;

public class StatisticalActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical);
        // Binding must come after setContentView, because the listeners are attached to views in
        // the inflated layout; without it no row responds.
        ButterKnife.bind(this);
        initBackButton();

    }

    /**
     * These eight ids must match the cases in the switch below; an id listed here but missing from
     * the switch would be bound and do nothing.
     */
    @OnClick({R.id.layout_chance_charge,//商机负责人阶段统计
            R.id.layout_chance_predict_statistical,//商机预计签单月份统计
            R.id.layout_chance_predict,//商机预测统计
            R.id.layout_chance_lost,//人员输单统计
            R.id.layout_chance_lost_reason,//输单理由统计
            R.id.layout_order_agreement,//合同/订单签约人员月度统计
            R.id.layout_ohuikuan,//回款记录月度人员统计
            R.id.layout_crm_charge})//销售漏斗推进
    @Override
    public void onClick(View v) {
        // The base class handling runs first on every click. Only then does the switch choose a
        // report.
        super.onClick(v);
        // Stays null for an id none of the cases match; nothing is started then.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_chance_charge:
                intent = new Intent(StatisticalActivity.this, StatisticalSubActivity.class);
                intent.putExtra("title", "商机负责人阶段统计");
                startActivity(intent);
                break;
            case R.id.layout_chance_predict_statistical:
                intent = new Intent(StatisticalActivity.this, StatisticalChanceByMonthActivity.class);
                intent.putExtra("title", "商机预计签单月份统计");
                startActivity(intent);
                break;
            case R.id.layout_chance_predict:
                intent = new Intent(StatisticalActivity.this, StatisticalChanceForecastActivity.class);
                intent.putExtra("title", "商机预测统计");
                startActivity(intent);
                break;
            case R.id.layout_chance_lost:
                intent = new Intent(StatisticalActivity.this, StatisticalChanceLostActivity.class);
                intent.putExtra("title", "人员输单统计");
                startActivity(intent);
                break;
            case R.id.layout_chance_lost_reason:
                intent = new Intent(StatisticalActivity.this, StatisticalChanceLostReasonActivity.class);
                intent.putExtra("title", "输单理由统计");
                startActivity(intent);
                break;
            case R.id.layout_order_agreement:
                intent = new Intent(StatisticalActivity.this, StatisticalOrderAgreementActivity.class);
                intent.putExtra("title", "合同/订单签约人员月度统计");
                startActivity(intent);
                break;
            case R.id.layout_ohuikuan:
                intent = new Intent(StatisticalActivity.this, StatisticalHuikuanActivity.class);
                // The heading passed here differs slightly from the annotation comment above; the
                // target screen receives this string.
                intent.putExtra("title", "回款记录月度/人员统计");
                startActivity(intent);
                break;
            case R.id.layout_crm_charge:
                intent = new Intent(StatisticalActivity.this, StatisticalCrmChartActivity.class);
                intent.putExtra("title", "销售漏斗推进");
                startActivity(intent);
                break;
        }
    }


}
