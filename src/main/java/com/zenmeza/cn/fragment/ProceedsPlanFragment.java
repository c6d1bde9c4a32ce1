/*
 * Pages through a user's proceeds plans from ApiRequests.queryPagedItems into a pull-to-refresh
 * list. A pull-down resets to page one and replaces the rows. Loading more appends the next page,
 * which is worked out from how many plans are already held. LoadProceedsPlanTask fetches in the
 * background, then handleResult parses totalCount and the records JSON, updates the adapter and
 * the count label, and in its finally block saves the page number and count to AppPrefs and ends
 * the refresh indicators. Tapping a row sets SALES_NOT_CHECK_KEY to 1 before opening the detail
 * screen, and onResume reloads only while that value is 0.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.HuikuanDownAllManagerActivity;
import com.zenmeza.cn.activity.order.HuikuanPlanDetailActivity;
import com.zenmeza.cn.adapter.ProceedsPlanDetailAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.ProceedsPlan;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProceedsPlanFragment extends Fragment implements ScrollStateCallBack {
	
	ListView listView;
	TextView countView;
	List<ProceedsPlan> plans;
	User user;
	HuikuanDownAllManagerActivity activity;
	ProceedsPlanDetailAdapter adapter;
	private PullToRefreshListView refreshListView;
	private TextView errorView;
	/**
	 * Used both to compute the requested page number and to detect the last page.
	 */
	private final int pageSize = 10;
	/**
	 * Cleared when a page returns fewer than pageSize rows. Only a pull-down sets it back to true.
	 */
	boolean hasMore = true;
	/**
	 * True means a pull-down (request page one and replace the rows); false means load more
	 * (append). The background request and handleResult both read it.
	 */
	boolean refreshing = true;
	
	int totalCount = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the activity field, which onAttach has already set.
		user = UserLoginDao.getInstance(activity).getUser();
		View view = inflater.inflate(R.layout.fragment_huikuan_plan, null);
		// A fresh empty list each time the view is created, so page numbering restarts from zero
		// rows.
		plans = new ArrayList<ProceedsPlan>();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		setupListeners();
	}

	private void initViews(View view) {
		refreshListView = (PullToRefreshListView)view.findViewById(R.id.huikuan_plan_list);
		refreshListView.setPullRefreshEnabled(true);
		// More rows come from scroll loading, not from a pull-up gesture.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.setListViewScrollStateCallBack(this);
		listView = refreshListView.getRefreshableView();
		
		errorView = (TextView) view.findViewById(R.id.huikuan_plan_error);
		countView = (TextView) view.findViewById(R.id.huikuan_plan_list_count);
	}

	private void setupListeners() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;
				hasMore = true;
				// When offline, the list is hidden, the count label shows zero, and the pull-down
				// indicator is closed, because no task will run to close it.
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					new LoadProceedsPlanTask().execute("");
				}else {
					countView.setText("共有0条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					refreshListView.onPullDownRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					new LoadProceedsPlanTask().execute("");
				} else{
					// When offline, a load-more only stops the indicator. The existing rows and
					// hasMore are left as they were.
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProceedsPlan item = (ProceedsPlan) ((ListView) parent).getItemAtPosition(position);
				if (item != null) {
					// Set to 1 so that onResume skips its reload when the user comes back from the
					// detail screen.
					AppPrefs.saveLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY, 1);
					Intent intent = new Intent(activity, HuikuanPlanDetailActivity.class);
					intent.putExtra("planId", item.getPlanId());
					// Started through the activity, so the result with request code 12 goes to the
					// host's onActivityResult, not to this fragment.
					getActivity().startActivityForResult(intent, 12);
				}
			}
		});
		
		// Starts the first load by running the pull-down refresh path from code.
		refreshListView.doPullRefreshing(true, 500);
	}

	public class LoadProceedsPlanTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		// 调用API获取数据
		protected String requestPage(String... params) {
			// On a refresh this gives 0/10+1 = 1. On a load more with 20 plans held it gives
			// 20/10+1 = 3.
			return ApiRequests.queryPagedItems(user.getUserId(), (refreshing ? 0 : plans.size()) / pageSize + 1);
		}

		// 处理数据
		protected void handleResult(String result) {
			try {
				// The early return still runs the finally block, so the indicators are always
				// closed.
				if (!SessionManager.getInstance().handleResponseCode(activity, result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				totalCount = Integer.parseInt(jsonObject.getString("totalCount"));
				String records = jsonObject.getString("records");
				List<ProceedsPlan> data = new Gson().fromJson(records, new TypeToken<List<ProceedsPlan>>() {
				}.getType());
				if (data != null) {
					// For example, a page of 7 rows marks the end of the data.
					if(data.size() < pageSize){
						hasMore = false;
					}
					if(refreshing){
						plans.clear();
					}
					plans.addAll(data);

					// On a refresh, a new adapter is set on the cleared list. On a load more, the
					// existing adapter is notified of the appended rows.
					if (adapter == null || refreshing) {
						adapter = new ProceedsPlanDetailAdapter(activity, plans);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					countView.setText("共有" + totalCount + "条数据");
					errorView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Recomputed after the append: with 30 plans held after a load more it saves 4,
				// and after any refresh it saves 1.
				int pageNo = (refreshing ? 0 : plans.size()) / pageSize + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, plans.size());
				// Both indicators are closed because the task does not record which gesture
				// started it.
				refreshListView.onPullUpRefreshComplete();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.setHasMoreData(hasMore);
			}
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page one unless a row tap has set the flag to 1.
		if (AppPrefs.getLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY) == 0) {
			refreshListView.doPullRefreshing(true, 500);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Any other host type throws ClassCastException here.
		this.activity = (HuikuanDownAllManagerActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onScrollState(int scrollState) {
		
	}

}
