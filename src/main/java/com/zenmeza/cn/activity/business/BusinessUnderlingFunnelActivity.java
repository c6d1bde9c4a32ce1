/*
 * Shows a paged, pull-to-refresh list of Business records filtered by the "value" and "time"
 * extras, with "valueName" as the title. Each onResume starts a refresh. A pull-down reloads from
 * page 1, and scroll loading fetches the next page. Both paths run LoadBusinessTask, which calls
 * ApiRequests.queryStagePage off the main thread. The isRefreshing flag is set by the listener
 * before the task starts, and it decides which page is requested and whether the list is cleared.
 * Each response is parsed into totalCount and records, merged into businesses, shown through the
 * adapter, and its page number and count are saved in AppPrefs.
 */
package com.zenmeza.cn.activity.business;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessUnderlingFunnelActivity extends BaseActivity {

	PullToRefreshListView pullListView;
	ListView listView;

	List<Business> businesses;
	BusinessListAdapter adapter;

	LinearLayout emptyLayout;
	String filterValue;
	String filterName = null;
	/**
	 * Set as a side effect of parseBusinesses from the response's "totalCount" and shown in the
	 * title. It keeps its old value if parsing fails before that field is read.
	 */
	int totalCount = 0;
	String filterTime = null;
	/**
	 * True means the next load requests page 1 and replaces the list, and false means it appends
	 * the next page.
	 */
	boolean isRefreshing = true;
	/**
	 * Cleared when a page returns fewer than pageSize records, then passed to setHasMoreData.
	 */
	private boolean hasMoreData = true;
	/**
	 * Page size used to derive the next page number and to detect the last page.
	 */
	int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_filtrate);
		initBackButton();
		businesses = new ArrayList<Business>();
		filterValue = getIntent().getStringExtra("value");
		filterName = getIntent().getStringExtra("valueName");
		filterTime = getIntent().getStringExtra("time");
		initViews();
	}

	@Override
	protected void onResume() {
		// Reloads from page 1 every time the screen comes back to the foreground, including after
		// the detail screen closes.
		pullListView.doPullRefreshing(true, 500);
		super.onResume();
	}

	private void initViews() {
		setTitleText(filterName);
		emptyLayout = (LinearLayout) findViewById(R.id.secret_order_null_layout);
		pullListView = (PullToRefreshListView) findViewById(R.id.secret_order_list);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();

		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						isRefreshing = true;
						// A pull-down starts over, so paging is allowed again.
						hasMoreData = true;
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								BusinessUnderlingFunnelActivity.this)) {
							new LoadBusinessTask().execute();
						} else {
							// Without a network no task runs, so both indicators are completed
							// here to stop them spinning.
							pullListView.onPullDownRefreshComplete();
							pullListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Appends without resetting hasMoreData.
						isRefreshing = false;
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								BusinessUnderlingFunnelActivity.this)) {
							new LoadBusinessTask().execute();
						} else {
							pullListView.onPullDownRefreshComplete();
							pullListView.onPullUpRefreshComplete();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				Business business = (Business) listView
						.getItemAtPosition(position);
				// 开启业务详情
				Intent intent = new Intent(context,
						NewBussinessManageDetailActivity.class);
				intent.putExtra("bean", business);
				startActivity(intent);
			}
		});
	}

	private class LoadBusinessTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String requestPage(String... params) {
			if (isRefreshing) {
				return ApiRequests.queryStagePage(userId, 1,
						filterValue, filterTime);
			} else {
				// Next page number comes from the rows already held. With 20 rows and pageSize 10,
				// 20 / 10 + 1 = 3.
				return ApiRequests.queryStagePage(userId, businesses
						.size()
						/ pageSize + 1, filterValue, filterTime);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			if (SessionManager.getInstance().handleResponseCode(
					BusinessUnderlingFunnelActivity.this, result)) {
				List<Business> newBusinesses = parseBusinesses(result);
				// A short page, such as 7 records, marks the end. A parse failure yields an empty
				// list and also ends paging.
				if (newBusinesses.size() < pageSize) {
					hasMoreData = false;
				}

				// The old rows are cleared only after handleResponseCode accepts the response, so
				// a rejected response leaves them on screen.
				if (isRefreshing) {
					businesses.clear();
				}

				businesses.addAll(newBusinesses);

				int pageNo = 0;
				// Same arithmetic as the request: a refresh stores 0 / 10 + 1 = 1, and 25 rows
				// after an append store 25 / 10 + 1 = 3.
				pageNo = isRefreshing ? 0 : businesses.size();
				pageNo = pageNo / pageSize + 1;
				AppPrefs.saveLongValue(
						BusinessUnderlingFunnelActivity.this,
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(
						BusinessUnderlingFunnelActivity.this,
						AppConstants.LIST_COUNT_KEY, businesses.size());
				setTitleText(filterName + "(" + totalCount + ")");
				// The adapter is built on the first successful load. Later loads change the same
				// list and only notify it.
				if (adapter == null) {
					adapter = new BusinessListAdapter(
							BusinessUnderlingFunnelActivity.this, businesses);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				pullListView.setHasMoreData(hasMoreData);
				updateLastUpdateTime();
			} else {
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Parses a fresh list and sets totalCount along the way. On any exception it logs the error
	 * and returns whatever was collected, which is empty if the failure happened before addAll.
	 */
	private List<Business> parseBusinesses(String result) {
		List<Business> businesses = new ArrayList<Business>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			totalCount = jsonObject.getInt("totalCount");
			JSONArray records = jsonObject.getJSONArray("records");
			businesses.clear();
			businesses.addAll(JsonParser.getInstance().parseBusinesses(
					records));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return businesses;
	}

	private void updateLastUpdateTime() {
		// Label in month-day hour:minute form, using the device's default time zone.
		String updateTime = new SimpleDateFormat("MM-dd HH:mm")
				.format(new Date(System.currentTimeMillis()));
		pullListView.setLastUpdatedLabel(updateTime);
	}
}
