/*
 * Lists the payment collection plans of one contract. onCreate reads the serialized bean, passes
 * its order id as a string to a HuikuanPlanFragment, and makes the title button open the plan add
 * screen with the bean's user, order, customer and title. The bean must be present, since its
 * order id is read straight away.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.fragment.HuikuanPlanFragment;

public class AgreementDetailHuikuanPlanActivity extends BaseActivity {

	AgreementBean agreement;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_base_huikuan_plan);
		initBackButton();
		
		agreement = (AgreementBean) getIntent().getSerializableExtra("bean");
		Bundle bundle = new Bundle();
		bundle.putString("orderId",agreement.getOrderId()+"");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		HuikuanPlanFragment huikuanPlanFragment = new HuikuanPlanFragment();
		huikuanPlanFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.fagment_container, huikuanPlanFragment);
		// Commit the transaction
		fragmentTransaction.commit();
		
		// Visibility is set once here; the button only ever opens the add screen, not an editor.
		updateEditButton();
		findViewById(R.id.title_edit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,AddHuikuanPlanActivity.class);
				intent.putExtra("userId",agreement.getUserId()+"");
				intent.putExtra("orderId",agreement.getOrderId()+"");
				intent.putExtra("userName",agreement.getOrderUserName());
				
				intent.putExtra("clientId", agreement.getCustId()+"");
				intent.putExtra("clientName",agreement.getCustName());
				
				intent.putExtra("orderTitle", agreement.getOrderTitle());
				
				// Request code 10 is the one the detail activity uses for this same add screen.
				startActivityForResult(intent, 10);
			}
		});
	}
	
	public void updateEditButton(){
		UserCache.getUser(this).getUserId();
		// The add button is visible only when auditState is 2, the same rule the detail popup uses
		// to show its options.
		if(2 == agreement.getAuditState())
			findViewById(R.id.title_edit).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.title_edit).setVisibility(View.GONE);
	}
}
