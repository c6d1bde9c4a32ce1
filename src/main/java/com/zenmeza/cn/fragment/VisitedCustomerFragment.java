/*
 * Shows the customers from UserPlanActivity.visitCustomList whose state is "1", once, when the
 * view is created, and reports their count to the host through OnMyOrderCallBack under key "1". No
 * request is made; the network check only picks the empty message. In the empty branch the message
 * text is set and the list hidden, but errorView's visibility is left as the layout sets it.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.visit.UserPlanActivity;
import com.zenmeza.cn.adapter.CustomAdapter;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 已拜访
 */
public class VisitedCustomerFragment extends Fragment implements View.OnClickListener {
	private Activity activity = null;
	ListView listView;
	CustomAdapter customerAdapter = null;
	View rootView = null;
	private TextView errorView;
	/**
	 * Reused across view creations; filterCustomers clears it first, so a rebuilt view shows no
	 * duplicate rows.
	 */
	private List<Custom> customers = new ArrayList<>();
	private OnMyOrderCallBack callback = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_visit, null);
		initViews(rootView);
		return rootView;
	}

	void initViews(View v){
		activity = getActivity();
		errorView = (TextView) v.findViewById(R.id.tv_visit_error);
		listView = (ListView) v.findViewById(R.id.list);
		// Reads the static list held by UserPlanActivity at view creation only, so later changes
		// appear only after the view is rebuilt.
		if(UserPlanActivity.visitCustomList != null 
				&& UserPlanActivity.visitCustomList.size() > 0){
			filterCustomers(UserPlanActivity.visitCustomList);
			customerAdapter = new CustomAdapter(activity, customers,0);
			listView.setAdapter(customerAdapter);
			listView.setVisibility(View.VISIBLE);
			// Reports the filtered count, e.g. 6 customers with 4 in state "1" gives "4"; a source
			// with no state-"1" rows still takes this branch and reports "0" with an empty list.
			callback.onArticleSelected("1", customerAdapter.getCount() + "");
		}else{
			listView.setAdapter(null);
			if (NetworkUtil.getInstance().checkNetworkOrToast(activity)){
				errorView.setText(R.string.load_no_data);
			}else {
				errorView.setText(R.string.net_error);
			}
			listView.setVisibility(View.GONE);
			callback.onArticleSelected("1", "0");
		}

	}

	@Override
	public void onAttach(Activity activity) {
		// The host must implement OnMyOrderCallBack; initViews calls it without a null check.
		callback = (OnMyOrderCallBack) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void filterCustomers(List<Custom> unfiltered){
		customers.clear();
		for(int i=0;i<unfiltered.size();i++){
			String state = unfiltered.get(i).getState();
			// Customers with a null state are skipped, and only an exact "1" is kept.
			if(state == null){
				continue;
			}else{
				if(state.equals("1")){
					customers.add(unfiltered.get(i));
				}
			}
		}
	}
}
