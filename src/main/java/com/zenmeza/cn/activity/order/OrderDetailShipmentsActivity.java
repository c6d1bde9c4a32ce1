/*
 * Hosts the shipment list for one order. The Order from the "bean" extra is handed on whole, as a
 * serializable argument, to an OrderFahuoFragment that is placed in fagment_container. Unlike the
 * payment screens, the fragment gets the entire order rather than just its id.
 */
package com.zenmeza.cn.activity.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.fragment.OrderFahuoFragment;

public class OrderDetailShipmentsActivity extends BaseActivity{
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_order_ship_ments);
       initBackButton();
       Order order = (Order) getIntent().getSerializableExtra("bean");
       Bundle bundle = new Bundle();
       bundle.putSerializable("bean", order);
       FragmentManager fragmentManager = getSupportFragmentManager();
       FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
       OrderFahuoFragment f = new OrderFahuoFragment();
       f.setArguments(bundle);
       fragmentTransaction.replace(R.id.fagment_container, f);
       fragmentTransaction.commit();
   }
}
