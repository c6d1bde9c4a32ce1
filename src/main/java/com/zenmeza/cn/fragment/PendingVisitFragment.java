/*
 * Lists the customers from the shared MyPlanActivity.planCustomList whose state is "0" and reports
 * how many there are to the host through OnMyOrderCallBack, with "0" as the first argument. The
 * host is stored as the callback in onAttach, which runs before onCreateView, so initViews can
 * call it. When the shared list is null or empty, the list is hidden and a text shows either the
 * no-data or the network-error message. Tapping a row opens the customer detail screen, but only
 * when MyPlanActivity.todayDate and currentDate compare as equal.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.activity.visit.MyPlanActivity;
import com.zenmeza.cn.adapter.CustomAdapter;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PendingVisitFragment extends Fragment {
	private Activity activity = null;
	View rootView = null;
	ListView listView;
	CustomAdapter adapter = null;
	/**
	 * Refilled by filterByState. The adapter is built on this same list object.
	 */
	private List<Custom> pendingCustoms = new ArrayList<Custom>();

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
		if(MyPlanActivity.planCustomList == null || MyPlanActivity.planCustomList.size() <= 0){
			listView.setAdapter(null);
			listView.setVisibility(View.GONE);
			// Reports a count of zero, so the host's tab count stays in step with the hidden list.
			callback.onArticleSelected("0", "0");
			if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
				errorView.setText(R.string.load_no_data);
			}else {
				errorView.setText(R.string.net_error);
			}
			errorView.setVisibility(View.VISIBLE);
		}else{
			// Filtering runs before the adapter is built, so getCount holds only state "0" rows.
			// For example, plan states 0, 1, 0, null, 1 give 2 rows and the callback receives
			// ("0", "2").
			filterByState(MyPlanActivity.planCustomList);
			adapter = new CustomAdapter(activity, pendingCustoms, 1);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			callback.onArticleSelected("0", "" + adapter.getCount());
		}
		
		listView.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter is only created in the non-empty branch of initViews. This return keeps
			// getItem from being called on a null adapter.
			if(MyPlanActivity.planCustomList == null || MyPlanActivity.planCustomList.size() <= 0){
				return;
			}
			Custom item = (Custom) adapter.getItem(position);
			if(item != null){
				// Any nonzero comparison means the two dates differ. The user gets a toast and
				// stays on this screen.
				int dateResult = DateUtils.compareDates(MyPlanActivity.todayDate, MyPlanActivity.currentDate);
				if(dateResult != 0){
					ToastUtil.showLongToast(activity, "应选择当天时间进行拜访");
					return;
				}
				Intent intent = new Intent(activity, NewCustomManagerDetailActivity.class);
				// The detail screen receives the whole Custom under "bean" and the flag "1".
				intent.putExtra("bean", item);
				intent.putExtra("flag", "1");
				startActivity(intent);
				// Finishing the host removes the plan screen from the back stack.
				activity.finish();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement OnMyOrderCallBack.
		callback = (OnMyOrderCallBack) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps list order. Entries with a null state, or any state other than "0", are skipped.
	 */
	private void filterByState(List<Custom> customs) {
		pendingCustoms.clear();
		for (int i = 0; i < customs.size(); i++) {
			String state = customs.get(i).getState();
			if (state != null && state.equals("0")) {
				pendingCustoms.add(customs.get(i));
			}
		}
	}

}
