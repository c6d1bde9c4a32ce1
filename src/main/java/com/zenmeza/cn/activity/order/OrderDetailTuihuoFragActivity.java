/*
 * Lists the returns for one order. It puts an OrderTuihuoFragment, which receives the whole Order
 * from the "bean" extra, into the container of the shipments screen's layout, and sets the title
 * to the returns-information text.
 */
package com.zenmeza.cn.activity.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.fragment.OrderTuihuoFragment;

public class OrderDetailTuihuoFragActivity extends BaseActivity{
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_order_ship_ments);
       initBackButton();

       setTitleText("退货信息");
       Order order = (Order) getIntent().getSerializableExtra("bean");
       Bundle bundle = new Bundle();
       // Passed as a serializable argument, so the fragment reads the full order under the same
       // "bean" key.
       bundle.putSerializable("bean", order);
       FragmentManager fragmentManager = getSupportFragmentManager();
       FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
       OrderTuihuoFragment f = new OrderTuihuoFragment();
       f.setArguments(bundle);
       fragmentTransaction.replace(R.id.fagment_container, f);
       fragmentTransaction.commit();
   }
}
