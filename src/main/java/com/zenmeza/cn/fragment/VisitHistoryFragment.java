/*
 * Lists the customers from the shared MyPlanActivity.planCustomList whose state is "1", and
 * reports their count to the host through OnMyOrderCallBack with "1" as the first argument. When
 * the shared list is null or empty, a no-data or network-error text replaces the list. Tapping a
 * row opens the visit history record detail for that customer on MyPlanActivity.currentDate, with
 * no check against today's date.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.visit.MyPlanActivity;
import com.zenmeza.cn.activity.visit.VisitCustomHitoryRecordDetail;
import com.zenmeza.cn.adapter.CustomAdapter;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class VisitHistoryFragment extends Fragment implements View.OnClickListener {

	private Activity activity = null;
	View rootView = null;
	ListView listView;
	CustomAdapter adapter = null;
	/**
	 * Refilled by filterByState. The adapter is built on this same list object.
	 */
	private List<Custom> historyCustoms = new ArrayList<Custom>();

	private OnMyOrderCallBack callback = null;
	private TextView errorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_visit, null);
		initViews(rootView);

		return rootView;
	}

	void initViews(View parent) {
		activity = getActivity();
		listView = (ListView) parent.findViewById(R.id.list);
		errorView = (TextView) parent.findViewById(R.id.tv_visit_error);
		// The listener is set before the branch, so it is also attached when the list stays
		// hidden.
		listView.setOnItemClickListener(itemClickListener);
		if(MyPlanActivity.planCustomList == null || MyPlanActivity.planCustomList.size() <= 0){
			listView.setAdapter(null);
			listView.setVisibility(View.GONE);
			// Throws if onAttach has not stored a callback. The fragment lifecycle runs onAttach
			// before onCreateView.
			callback.onArticleSelected("1", "0");
			if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
				errorView.setText(R.string.load_no_data);
			}else {
				errorView.setText(R.string.net_error);
			}
			errorView.setVisibility(View.VISIBLE);
		}else{
			// For example, plan states 0, 1, 1 give 2 rows and the callback receives ("1", "2").
			filterByState(MyPlanActivity.planCustomList);
			adapter = new CustomAdapter(activity, historyCustoms, 1);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			callback.onArticleSelected("1", "" + adapter.getCount());
		}
		
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter exists only when the shared list was non-empty in initViews. This return
			// keeps getItem from being called on a null adapter.
			if(MyPlanActivity.planCustomList == null || MyPlanActivity.planCustomList.size() <= 0){
				return;
			}
			Custom item = (Custom) adapter.getItem(position);
			if(item != null){
				// Passes the customer id, the plan's current date, and the cached user's id
				// converted to a string.
				VisitCustomHitoryRecordDetail.launch(getActivity(),
						item.getCustId(),
						MyPlanActivity.currentDate,
						UserCache.getUser(getActivity()).getUserId() + "");
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Any host that does not implement OnMyOrderCallBack throws ClassCastException here.
		callback = (OnMyOrderCallBack) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps list order. Entries with a null state, or any state other than "1", are skipped.
	 */
	private void filterByState(List<Custom> customs) {
		historyCustoms.clear();
		for (int i = 0; i < customs.size(); i++) {
			String state = customs.get(i).getState();
			if (state != null && state.equals("1")) {
				historyCustoms.add(customs.get(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
