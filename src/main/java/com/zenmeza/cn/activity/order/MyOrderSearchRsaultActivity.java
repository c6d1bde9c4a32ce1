/*
 * Lists the orders found by a keyword search, taken from the "resultList" extra, with the count in
 * the title. Tapping a row opens the order or agreement detail screen by order type, and a
 * returned result can replace that row in the list.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.OrderAgreeHistoryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

/**
 * 订单搜索结果
 */
public class MyOrderSearchRsaultActivity extends BaseActivity {

    private List<Order> results = null;
    private ListView listView;
    private OrderAgreeHistoryAdapter resultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder_search_rsault);
        initBackButton();
        // getExtras is read directly, so the activity must be started with the resultList extra,
        // as MyOrderReleseMainActivity does.
        results = (List<Order>) this.getIntent().getExtras().getSerializable("resultList");
        initListView();
        resultAdapter = new OrderAgreeHistoryAdapter(this, results);
        listView.setAdapter(resultAdapter);
    }

    /**
     * Must run after results is set, since the title uses its size; three matches show 搜索结果(3).
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_sales_search);
        setTitleText("搜索结果(" + results.size() + ")");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = (Order) parent.getItemAtPosition(position);
                // Type 1 opens order details and type 2 agreement details; any other type does
                // nothing. Both pass the same label under EMPTY_VALUE_2 and use request code 0.
                if (order.getOrderType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", order.getOrderId());
                    intent.putExtra(AppConstants.EMPTY_VALUE_2, "搜索结果");
                    intent.setClass(context, NewOrderDetailActivity.class);
                    startActivityForResult(intent, 0);
                } else if (order.getOrderType() == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", order.getOrderId());
                    intent.putExtra(AppConstants.EMPTY_VALUE_2, "搜索结果");
                    intent.setClass(context, NewAgreementDetailActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * activity回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen reports back in a "bundle" extra holding a "position" string and the
        // updated Order "bean". A position of "2" replaces the third row and redraws the list,
        // while an empty position leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == 0) {
            String positionString = data.getBundleExtra("bundle").getString("position");
            Order order = (Order) data.getBundleExtra("bundle").getSerializable("bean");
            if (!StringUtil.isEmpty(positionString)) {
                int position = Integer.parseInt(positionString);
                results.set(position, order);
                resultAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
