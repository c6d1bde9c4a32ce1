/*
 * Shows the payment-plan screen for one order: it reads the Order passed under the "bean" extra,
 * places a HuikuanPlanFragment that receives only the order id, and decides whether the title-bar
 * edit icon appears. Tapping the icon opens AddHuikuanPlanActivity with the order's user, customer
 * and title details, under request code 10. Visibility is computed from the cached current user
 * and the order's audit state, so the order field must be set before updateEditButtonVisibility
 * runs.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.fragment.HuikuanPlanFragment;

/**
 * 回款计划
 */

public class OrderDetailHuikuanPlanActivity extends BaseActivity {

    /**
     * Set from the launching Intent in onCreate and read later by the click listener and
     * updateEditButtonVisibility; onCreate dereferences it at once, so the caller must supply the
     * "bean" extra.
     */
    Order order;
    private ImageView editButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base_huikuan_plan);
        initBackButton();

        order = (Order) getIntent().getSerializableExtra("bean");

        //加载回款计划详情Fragment
        Bundle bundle = new Bundle();
        // Concatenating with "" passes the id to the fragment as text.
        bundle.putString("orderId", order.getOrderId() + "");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        HuikuanPlanFragment f = new HuikuanPlanFragment();
        f.setArguments(bundle);
        fragmentTransaction.replace(R.id.fagment_container, f);
        fragmentTransaction.commit();

        editButton = (ImageView) findViewById(R.id.title_edit);
        // Must follow the findViewById above, because the method changes the visibility of
        // editButton.
        updateEditButtonVisibility();
        findViewById(R.id.title_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,AddHuikuanPlanActivity.class);
                intent.putExtra("userId",  order.getUserId() + "");
                intent.putExtra("orderId", order.getOrderId() + "");
                intent.putExtra("userName",  order.getOrderUserName());
                intent.putExtra("clientId",order.getCustId()+"");
                intent.putExtra("clientName",order.getCustName());
                intent.putExtra("orderTitle",order.getOrderTitle());
                // Request code 10 tags the result that comes back to this activity from the add
                // screen.
                startActivityForResult(intent,10);

            }
        });
    }

    /**
     * 是否显示编辑按钮
     */
    public void updateEditButtonVisibility(){
        // The icon is visible only when the audit state is 2 and the current user id equals the
        // order's audit user or its user id; for example, state 2 with an audit user "7" and a
        // current user "7" shows it, while any other state hides it.
        String id = UserCache.getUser(this).getUserId();
        //审批状态为2时，仅审批人或下单人可编辑
        if(order.getAuditState()==2){
            // getAuditUser() is the receiver of equals here, so it has to be non-null whenever the
            // state is 2.
            if(order.getAuditUser().equals(id) || order.getUserId().equals(id)){
                editButton.setVisibility(View.VISIBLE);
            }else{
                editButton.setVisibility(View.GONE);
            }
        }else{
            editButton.setVisibility(View.GONE);
        }
    }
}
