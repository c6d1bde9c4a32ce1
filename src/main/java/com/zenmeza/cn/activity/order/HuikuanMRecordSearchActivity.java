/*
 * Shows a paged list of proceeds records filtered by the date type and value passed in the
 * launching intent, fetching each page in a background task. A pull-down refresh asks for page 1
 * and replaces the list, while scrolling to the end appends the next page, whose number comes from
 * how many records are already held. The huikuantype extra picks which query runs and for which
 * user. Tapping a record stores 1 under SALES_CHECK_KEY before opening its detail screen, and
 * onResume reloads only while that stored value is zero.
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
import com.zenmeza.cn.adapter.ProceedsRecordAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuikuanMRecordSearchActivity extends BaseActivity {
	/**
	 * Page numbers come from records.size() / pageSize + 1, so with 20 records loaded the next
	 * request is page 3.
	 */
	private final int pageSize = 10;
	private TextView errorView;
	private PullToRefreshListView refreshListView;
	ListView listView;
	ProceedsRecordAdapter adapter;
	List<ProceedsRecord> records;
	/**
	 * Cleared when a page comes back shorter than pageSize, and set again only by a pull-down
	 * refresh.
	 */
	boolean hasMoreData = true;
	/**
	 * Set by the listeners before each task starts and read by the task to choose page 1 or the
	 * next page, and to replace or append.
	 */
	boolean isRefresh = true;
	int totalCount = 0;
	String dateType,dateValue,huikuanType;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huikuan_record_search);
		initBackButton();
		dateType=getIntent().getStringExtra("datetype");
		dateValue=getIntent().getStringExtra("datevalue");
		// Compared against "manager", "xiashu" and "allxiashu" in RecordsLoadTask to pick the
		// request.
		huikuanType=getIntent().getStringExtra("huikuantype");
		// Created before the listeners run so the task and every adapter share this one list.
		records = new ArrayList<>();
		initViews();
		initListeners();

	}

	private void initViews() {
		setTitleText("回款记录搜索列表");
		refreshListView = (PullToRefreshListView) findViewById(R.id.huikuan_record_list);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		// Loading more is driven by scrolling to the end rather than by a pull-up gesture.
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		errorView = (TextView) findViewById(R.id.huikuan_record_error);
	}

	private void initListeners() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(HuikuanMRecordSearchActivity.this)) {
					new HuikuanMRecordSearchActivity.RecordsLoadTask().execute("");
				} else {
					// No task will run, so the error text replaces the list and the spinner is
					// stopped here.
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					refreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(HuikuanMRecordSearchActivity.this)) {
					new HuikuanMRecordSearchActivity.RecordsLoadTask().execute("");
				} else {
					// No task runs, so the indicator has to be stopped here.
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProceedsRecord temp = (ProceedsRecord) ((ListView) parent).getItemAtPosition(position);
				if (temp != null) {
					// While this value stays 1, onResume after returning from the detail screen
					// does not reload the list.
					AppPrefs.saveLongValue(HuikuanMRecordSearchActivity.this, AppConstants.SALES_CHECK_KEY, 1);
					Intent intent = new Intent(HuikuanMRecordSearchActivity.this, HuikuanRecordDetailActivity.class);
					intent.putExtra("bean", temp);
					startActivityForResult(intent, 13);
				}
			}
		});
		// Starts the first load through the refresh control.
		refreshListView.doPullRefreshing(true, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		long temp = AppPrefs.getLongValue(this, AppConstants.SALES_CHECK_KEY);
		// onResume also runs right after onCreate, so with a stored zero a second refresh request
		// follows the one from initListeners.
		if (temp == 0) {
			refreshListView.doPullRefreshing(true, 500);
		}
	}

	public class RecordsLoadTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			String resultString = null;
			// a refresh always loads the first page, otherwise the page after the loaded records
			if(huikuanType.equals("manager"))
				resultString = ApiRequests.queryDeliveriesByDate(userId, (isRefresh ? 0 : records.size()) / pageSize + 1,dateType,dateValue);
			else if(huikuanType.equals("xiashu"))
				resultString = ApiRequests.queryDeliveriesByDate(AppPrefs.getXiashuUserId(HuikuanMRecordSearchActivity.this), (isRefresh ? 0 : records.size()) / pageSize + 1,dateType,dateValue);
			else if(huikuanType.equals("allxiashu"))
				resultString = ApiRequests.queryDeliveryPageByDate(userId, (isRefresh ? 0 : records.size()) / pageSize + 1,dateType,dateValue);
			return resultString;
		}

		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String resultString) {
			try {
				// When this returns false nothing is parsed, and only the finally block runs.
				if (SessionManager.getInstance().handleResponseCode(HuikuanMRecordSearchActivity.this, resultString)) {
					JSONObject order_response = new JSONObject(resultString);
					// Kept for reference; the end of the list is judged by page size, not by this
					// count.
					totalCount = Integer.parseInt(order_response.getString("totalCount"));
					String tempString = order_response.getString("records");
					List<ProceedsRecord> temp = new Gson().fromJson(tempString, new TypeToken<List<ProceedsRecord>>() {
					}.getType());
					if (temp != null) {
						// A page of 7 items ends paging, while a last page of exactly 10 leaves
						// hasMoreData true, so one more request follows.
						if (temp.size() < pageSize) {
							hasMoreData = false;
						}
						if (isRefresh) {
							records.clear();
						}
						records.addAll(temp);
						errorView.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
						// After a refresh a new adapter is set so the list redraws from the top;
						// an append only notifies the existing one.
						if (adapter != null && !isRefresh) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new ProceedsRecordAdapter(HuikuanMRecordSearchActivity.this,records);
							listView.setAdapter(adapter);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// store the paging state and end both refresh indicators
				int pageIndex = (isRefresh ? 0 : records.size()) / pageSize + 1;
				AppPrefs.saveLongValue(HuikuanMRecordSearchActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageIndex);
				AppPrefs.saveLongValue(HuikuanMRecordSearchActivity.this, AppConstants.LIST_COUNT_KEY, records.size());
				// The task does not know which gesture started it, so both indicators are ended.
				refreshListView.onPullUpRefreshComplete();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
			}
		}
	}
}
