/*
 * Shows a paged, pull-to-refresh list of delivery plans for the order in the AgreementBean passed
 * as the "bean" argument. onCreateView builds the list and its adapter and reads the agreement,
 * then setupListeners wires the refresh callbacks and starts a first pull refresh. Each pull-down
 * or scroll-load runs a DeliveryPlanLoadTask, which fetches one page off the main thread and
 * merges it into deliveryList on the main thread. The isRefreshing and hasMoreData flags are
 * shared by the listeners and the task; they decide whether a result replaces or extends the list
 * and whether more pages are offered. StageStatistic events with count 22 or 23, and any
 * OrderDelivery event, start a fresh reload.
 */
package com.zenmeza.cn.fragment;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.AgreementPayRecordDetailActivity;
import com.zenmeza.cn.adapter.DeliveryPlanAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.OrderDelivery;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryPlanFragment extends Fragment {
	private Context context;
	private PullToRefreshListView pullRefreshList;
	private TextView errorView;
	DeliveryPlanAdapter deliveryAdapter;
	ListView deliveryListView;
	TextView countView;
	List<OrderDelivery> deliveryList;
	LinearLayout countLayout;
	/**
	 * True for a pull-down reload, which asks for page 1 and replaces the list; false for a
	 * scroll-load, which appends. The task reads it only when its result arrives, so it reflects
	 * the most recent gesture.
	 */
	boolean isRefreshing = true;
	private final int pageSize = 10;//每页10条
	/**
	 * Reset to true on each pull-down and set false when a page comes back shorter than pageSize;
	 * handed to setHasMoreData after every successful response check.
	 */
	boolean hasMoreData = true;

	private AgreementBean agreement;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
	}

	/**
	 * Only counts 23 and 22 start a refresh, and both do the same thing; the null check ignores
	 * events that arrive before onCreateView has built the list.
	 */
	public void onEventMainThread(StageStatistic ss){
		if(ss.getCount() == 23 && pullRefreshList != null){
			pullRefreshList.doPullRefreshing(true, 500);
		} else if (ss.getCount() == 22 && pullRefreshList != null) {
			pullRefreshList.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and released in onDestroy, so it outlives recreated views.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_huikuan_plan, null);
		// Created before initViews because the adapter is built over this same instance; later
		// clear and addAll change it in place, so notifyDataSetChanged sees the new rows.
		deliveryList = new ArrayList<OrderDelivery>();
		initViews(rootView);
		Bundle bundle = getArguments();
		// Arguments must hold the agreement under "bean". It has to be read before setupListeners,
		// because that method starts a refresh whose listener calls agreement.getOrderId().
		agreement = (AgreementBean) bundle.getSerializable("bean");
		setupListeners();
		return rootView;
	}

	/**
	 * 事件监听
	 */
	public void onEventMainThread(OrderDelivery orderDelivery) {
		// 刷新
		pullRefreshList.doPullRefreshing(true, 500);
	}

	private void initViews(View rootView){
		pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.huikuan_plan_list);
		pullRefreshList.setPullRefreshEnabled(true);
		pullRefreshList.setPullLoadEnabled(false);
		pullRefreshList.setScrollLoadEnabled(true);
		deliveryListView = pullRefreshList.getRefreshableView();
		errorView = (TextView) rootView.findViewById(R.id.huikuan_plan_error);
		countView = (TextView) rootView.findViewById(R.id.huikuan_plan_list_count);
		countLayout = (LinearLayout) rootView.findViewById(R.id.list_count_layout);
		countLayout.setVisibility(View.GONE);

		deliveryAdapter = new DeliveryPlanAdapter(context, deliveryList);
		deliveryListView.setAdapter(deliveryAdapter);
	}

	private void setupListeners(){
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = true;
				hasMoreData = true;
				// 判断网络
				if (NetworkUtil.getInstance().checkNetworkOrToast(context)){
					// Params are user id, order id as text, and page number; with isRefreshing
					// just set to true the page is always "1".
					new DeliveryPlanLoadTask().execute(UserCache.getUser(getActivity()).getUserId(),
							(agreement.getOrderId())+ "",String.valueOf((isRefreshing ? 0 : deliveryList.size()) / pageSize + 1));
				}else{
					// Without a network the list is hidden and the error text shown, but
					// deliveryList keeps its old rows.
					countView.setText("共有" + 0 + "条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					pullRefreshList.setVisibility(View.GONE);
					pullRefreshList.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
					// Page number is deliveryList.size() / pageSize + 1, e.g. 20 loaded rows give
					// "3" and 25 rows also give "3".
					new DeliveryPlanLoadTask().execute(UserCache.getUser(getActivity()).getUserId(),
							(agreement.getOrderId())+ "",String.valueOf((isRefreshing ? 0 : deliveryList.size()) / pageSize + 1));
				} else {
					// Only the indicator is completed; the list stays unchanged.
					pullRefreshList.onPullUpRefreshComplete();
				}
			}
		});

		deliveryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (deliveryList.size() > 0) {
					// The item is taken through the ListView passed to the callback rather than by
					// indexing deliveryList.
					OrderDelivery o = (OrderDelivery) ((ListView) parent).getItemAtPosition(position);
					if (o != null) {
						Intent intent = new Intent(context, AgreementPayRecordDetailActivity.class);
						intent.putExtra("bean",o);
						// Started through the host activity with request code 25, so the result
						// goes to the activity's onActivityResult, not to this fragment's.
						getActivity().startActivityForResult(intent,25);
					}
				}
			}
		});

		// First load, started only after the listeners are attached so the refresh callback is in
		// place.
		pullRefreshList.doPullRefreshing(true, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * doInBackground returns the raw response for user id, order id and page number; onPostExecute
	 * parses it and updates the views on the main thread.
	 */
	private class DeliveryPlanLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchDeliveryPlans(params);
		}
		@Override
		protected void onPostExecute(String result) {
			showDeliveryPlans(result);
		}

		protected String fetchDeliveryPlans(String... params){
			return  ApiRequests.queryOrderPageAlt(params[0], params[1], params[2]);
		}

		protected void showDeliveryPlans(String result) {
			// When the response code check fails, the list is left as it is and only the refresh
			// indicators are completed.
			if(SessionManager.getInstance().handleResponseCode(getActivity(),result)){
				try {
					JSONObject json = new JSONObject(result);
					Gson gson = new Gson();
					// "num" is the total across all pages and is what countView shows; a
					// non-numeric value throws NumberFormatException, which the JSONException
					// catch does not handle, though the finally block still runs.
					int totalCount = Integer.parseInt(json.getString("num"));
					List<OrderDelivery> deliverys = gson.fromJson(
							json.getString("deliveryPlanList"),
							new TypeToken<List<OrderDelivery>>(){}.getType()
					);
					// A null list leaves the rows, count and visibility as they were.
					if(deliverys != null){
						// A short page is taken as the last one, e.g. 7 rows < 10 stops further
						// paging.
						if(deliverys.size() < pageSize){
							hasMoreData = false;
						}
						if (isRefreshing){
							deliveryList.clear();
						}
						deliveryList.addAll(deliverys);
						deliveryAdapter.notifyDataSetChanged();
						countView.setText("共有" + totalCount + "条数据");
						errorView.setVisibility(View.GONE);
						pullRefreshList.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					// Computed after the merge: a refresh always stores 1, while appending up to
					// 30 rows stores 30 / 10 + 1 = 4. The same preference keys are also written by
					// TodayOrderHuikuanFragment.
					int listPageNo = (isRefreshing ? 0 : deliveryList.size()) / pageSize + 1;
					AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, listPageNo);
					AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, deliveryList.size());

					// Both indicators are completed whichever gesture started the load.
					pullRefreshList.onPullUpRefreshComplete();
					pullRefreshList.onPullDownRefreshComplete();
					pullRefreshList.setHasMoreData(hasMoreData);
				}
			} else {
				pullRefreshList.onPullUpRefreshComplete();
				pullRefreshList.onPullDownRefreshComplete();
			}
		}
	}
}
