/*
 * Lists payment entries matching a date search, loaded ten at a time from the API. The extras
 * datetype, datevalue and huikuantype are read once in onCreate and select the request. A
 * pull-down reloads from page 1, and scrolling to the end appends the next page. LoadPlansTask
 * runs the request off the UI thread, then merges the result into plans, the list the adapter
 * shows. Tapping an item stores 1 under SALES_NOT_CHECK_KEY and opens the detail screen; onResume
 * reloads only while that key reads 0.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ProceedsPlanDetailAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.ProceedsPlan;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回款计划搜索列表页
 */
public class HuikuanMPlanSearchActivity extends BaseActivity {
	/**
	 * Page numbers come from the list size: (size / 10) + 1. For example, 20 loaded items makes
	 * the next request page 3.
	 */
	private final int pageSize = 10;// 每页数据条数
	List<ProceedsPlan> plans;

	private PullToRefreshListView refreshListView;
	ListView listView;
	TextView countText;
	private TextView errorText;

	ProceedsPlanDetailAdapter planAdapter;
	/**
	 * Reset to true on each pull-down and set false when a page returns fewer than pageSize items.
	 * It is passed to setHasMoreData after every request.
	 */
	boolean hasMoreData = true;
	/**
	 * True means the next result replaces the list from page 1; false means it is appended as the
	 * next page.
	 */
	boolean isRefreshing = true;
	int totalCount = 0;
	String dateType;
	String dateValue;
	String huikuanType;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huikuan_plan_search);

		initBackButton();
		plans = new ArrayList<ProceedsPlan>();
		dateType = getIntent().getStringExtra("datetype");
		dateValue = getIntent().getStringExtra("datevalue");
		// Must be non-null, because queryPlans calls equals on it.
		huikuanType = getIntent().getStringExtra("huikuantype");
		initViews();
		initListeners();
	}

	private void initViews() {
		setTitleText("回款计划搜索列表");
		refreshListView = (PullToRefreshListView) findViewById(R.id.huikuan_plan_list);
		// Pull-down refresh is on, the pull-up gesture is off, and the next page loads by
		// scrolling to the bottom.
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		errorText = (TextView) findViewById(R.id.huikuan_plan_error);
		countText = (TextView) findViewById(R.id.huikuan_plan_list_count);
	}

	private void initListeners() {
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 向下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefreshing = true;
						// A fresh reload may have further pages again, even after a short last
						// page.
						hasMoreData = true;
						if (NetworkUtil
								.getInstance()
								.checkNetworkOrToast(
										HuikuanMPlanSearchActivity.this)) {
							new LoadPlansTask().execute("");
						} else {
							// When offline, shows a zero count and the network error, hides the
							// list and ends the refresh indicator.
							countText.setText("共有" + 0 + "条数据");
							errorText.setText(R.string.net_error);
							errorText.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
							refreshListView.onPullDownRefreshComplete();
							return;
						}
					}

					// 向上拉加载
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Keeps the current items and appends; hasMoreData is not reset here.
						isRefreshing = false;
						if (NetworkUtil
								.getInstance()
								.checkNetworkOrToast(
										HuikuanMPlanSearchActivity.this)) {
							new LoadPlansTask().execute("");
						} else {
							refreshListView.onPullUpRefreshComplete();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ProceedsPlan item = (ProceedsPlan) ((ListView) parent).getItemAtPosition(position);
				if (item != null) {
					// Storing 1 makes onResume skip its reload on return from the detail screen,
					// unless the key reads 0 again by then.
					AppPrefs.saveLongValue(HuikuanMPlanSearchActivity.this,
							AppConstants.SALES_NOT_CHECK_KEY, 1);
					Intent intent = new Intent(HuikuanMPlanSearchActivity.this,
							HuikuanPlanDetailActivity.class);
					intent.putExtra("planId", item.getPlanId());
					startActivityForResult(intent, 12);
				}
			}
		});

		// The first load goes through the same pull-down path as a manual refresh.
		refreshListView.doPullRefreshing(true, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppPrefs.getLongValue(HuikuanMPlanSearchActivity.this,
				AppConstants.SALES_NOT_CHECK_KEY) == 0) {
			refreshListView.doPullRefreshing(true, 500);
		}
	}


	public class LoadPlansTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return queryPlans(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String queryPlans(String... params) {

			// "manager" and "allxiashu" query with the inherited userId, and "xiashu" with the
			// subordinate id kept in AppPrefs. Any other type returns null, which handleResult
			// receives.
			if (huikuanType.equals("manager")) {
				return ApiRequests.queryRecordsByDate(userId,
						(isRefreshing ? 0 : plans.size()) / pageSize + 1,
						dateType, dateValue);
			} else if (huikuanType.equals("xiashu")) {
				return ApiRequests.queryRecordsByDate(
						AppPrefs.getXiashuUserId(HuikuanMPlanSearchActivity.this),
						(isRefreshing ? 0 : plans.size()) / pageSize + 1,
						dateType, dateValue);
			} else if (huikuanType.equals("allxiashu")) {
				return ApiRequests.queryRecordsByDateAlt(userId,
						(isRefreshing ? 0 : plans.size()) / pageSize + 1,
						dateType, dateValue);
			}

			return null;
		}

		protected void handleResult(String response) {
			try {
				// A false result from handleResponseCode skips parsing, but the finally block
				// still ends the refresh indicators.
				if (SessionManager.getInstance().handleResponseCode(
						HuikuanMPlanSearchActivity.this, response)) {
					JSONObject jObject = new JSONObject(response);

					// The server's total is shown in the count text; it can exceed plans.size()
					// while pages remain.
					totalCount = Integer.parseInt(jObject
							.getString("totalCount"));

					String listJson = jObject.getString("records");
					Gson gson = new Gson();
					List<ProceedsPlan> tempPlanList = gson.fromJson(listJson,
							new TypeToken<List<ProceedsPlan>>() {
							}.getType());
					// A null records list leaves the current items and views as they are.
					if (tempPlanList != null) {
						// A page of exactly 10 keeps hasMoreData true, so the next scroll sends
						// one more request, which may come back empty.
						if (tempPlanList.size() < pageSize) {
							hasMoreData = false;
						}

						if (isRefreshing) {
							plans.clear();
						}
						plans.addAll(tempPlanList);

						// On refresh or first load a new adapter is set over plans; on append the
						// existing adapter is only notified.
						if (planAdapter != null && !isRefreshing) {
							planAdapter.notifyDataSetChanged();
						} else {
							planAdapter = new ProceedsPlanDetailAdapter(
									HuikuanMPlanSearchActivity.this, plans);
							listView.setAdapter(planAdapter);
						}
						countText.setText("共有" + totalCount + "条数据");
						errorText.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Saves the page after the merge, for example appending page 2 gives 20 items and
				// page 3. After a refresh, isRefreshing is still true, so 1 is saved.
				int pageNo = (isRefreshing ? 0 : plans.size()) / pageSize + 1;
				AppPrefs.saveLongValue(HuikuanMPlanSearchActivity.this,
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(HuikuanMPlanSearchActivity.this,
						AppConstants.LIST_COUNT_KEY, plans.size());
				// Both indicators are ended because the task does not record which gesture started
				// it.
				refreshListView.onPullUpRefreshComplete();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
			}
		}
	}
}
