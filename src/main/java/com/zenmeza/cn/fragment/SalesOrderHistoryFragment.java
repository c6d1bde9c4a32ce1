/*
 * Shows the host SalesInfoActivity's proProducts in a list, using ActivityProductAdapter with mode
 * 0 and hiding the price-sum line. When that list is empty, the list view is hidden and the error
 * layout takes its place. The data comes from the activity reference that onAttach stores before
 * onCreateView runs, so the host must have filled proProducts by then.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.sales.SalesInfoActivity;
import com.zenmeza.cn.adapter.ActivityProductAdapter;

public class SalesOrderHistoryFragment extends Fragment {
	
	ListView orderListView;
	TextView priceSumView;
	
	ActivityProductAdapter orderAdapter;
	SalesInfoActivity salesActivity;
	
	LinearLayout errorLayout = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.frag_orderhistorycheck, null);
    	initViews(view);
        return view;
    }
    
    private void initViews(View rootView){
    	orderListView = (ListView)rootView.findViewById(R.id.lv_order_list);
    	priceSumView = (TextView)rootView.findViewById(R.id.order_detail_price_sum_tv);
    	priceSumView.setVisibility(View.GONE);
    	errorLayout = (LinearLayout)rootView.findViewById(R.id.contact_content_error);
    	
    	// Takes a snapshot at view creation; later changes to proProducts show only if the adapter
    	// is notified elsewhere.
    	if (salesActivity.proProducts.size() > 0) {
			orderAdapter = new ActivityProductAdapter(salesActivity, salesActivity.proProducts, 0);
			orderListView.setAdapter(orderAdapter);
		} else {
			orderListView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
    	
    }
    
    
    
    public void onAttach(Activity activity) {
    	// The cast requires the host to be a SalesInfoActivity.
    	salesActivity = (SalesInfoActivity) activity;
    	super.onAttach(activity);
    }
}
