/*
 * Shows a contract's delivery plan. It reads the AgreementBean passed under the "bean" extra and
 * hands it, through fragment arguments, to a DeliveryPlanFragment placed in the fragment
 * container. The title edit button opens AddPayRecordActivity with the same bean.
 * refreshEditButton shows that button only for audit state 2, and it must run after setContentView
 * because it looks the button up by id.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.fragment.DeliveryPlanFragment;

/**
 * 合同支付订单
 */
public class AgreementDetailPayRecordeActivity extends BaseActivity {
    AgreementBean agreement;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_base_pay_record);

        initBackButton();

        // The bean extra must be present, because refreshEditButton reads its audit state at the
        // end of onCreate.
        agreement = (AgreementBean) getIntent().getSerializableExtra("bean");

		/* add pay record fragment */
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", agreement);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DeliveryPlanFragment fragment = new DeliveryPlanFragment();
        fragment.setArguments(bundle);

        // Using replace rather than add keeps only one fragment in the container when onCreate
        // runs again.
        transaction.replace(R.id.fagment_container, fragment);
        transaction.commit();

        findViewById(R.id.title_edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddPayRecordActivity.class);
                intent.putExtra("bean", agreement);
                AgreementDetailPayRecordeActivity.this.startActivityForResult(intent,23);
            }
        });

        refreshEditButton();
    }

    public void refreshEditButton() {
        // Only audit state 2 shows the add button. Every other value hides it with GONE, so it
        // takes no layout space.
        if (2 == agreement.getAuditState()) {
            findViewById(R.id.title_edit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_edit).setVisibility(View.GONE);
        }
    }

}
