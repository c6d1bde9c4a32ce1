/*
 * Hosts the base-info fragment for an order passed in as the bean extra and offers an edit button
 * that opens EditOrderActivity for a result. The edit button is visible only when the order's
 * update authority is 1. That is checked at creation and again whenever an Order event arrives on
 * EventBus.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.fragment.OrderDetailBaseInfoFragment;
import com.zenmeza.cn.util.Logger;

public class OrderDetailBaseInfoActivity extends BaseActivity {

	Order order;
	private int editRequestCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_baseinfo);
		initBackButton();
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("bean");
		Bundle bundle = new Bundle();
		// The fragment receives the same order under the same bean key.
		bundle.putSerializable("bean", order);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		OrderDetailBaseInfoFragment fragment = new OrderDetailBaseInfoFragment();
		fragment.setArguments(bundle);
		transaction.replace(R.id.fagment_container, fragment);
		transaction.commit();

		findViewById(R.id.title_edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailBaseInfoActivity.this, EditOrderActivity.class);
				intent.putExtra("beanDetail", order);
				intent.putExtra("flag", "2");
				// Sends the current order as beanDetail with flag 2 and request code 0.
				startActivityForResult(intent, editRequestCode);
			}
		});
		updateEditVisibility(order);
	}
	
	public void onEventMainThread(Order order){
		// Replaces the order that a later edit click sends, so the edit screen opens with the most
		// recently posted data.
		this.order = order;
		Logger.logInfo("onEventMainThread", "OrderDetailBaseInfoActivity");
		updateEditVisibility(this.order);
	}
	
	public void updateEditVisibility(Order order){
		if(order.getUpdateAuthority() == 1){
			findViewById(R.id.title_edit).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.title_edit).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
