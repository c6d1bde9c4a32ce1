/*
 * Shows a paged list of past inspection records for the customer passed in the launching Intent
 * under "bean". onCreate wires the views and listeners, then starts a pull refresh. Each pull-down
 * or scroll to the end runs a RecordsLoadTask. The task fetches one page on a background thread
 * and merges it into the shared records list on the UI thread. The listeners set isRefresh and
 * hasMore before each task, and the task reads them to pick the page and to tell the list whether
 * more can load.
 */
package com.zenmeza.cn.activity.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ExbiCheckHistoryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.RecordMessage;
import com.zenmeza.cn.entity.Records;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryExhibitCheckListActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private ListView contentListView;
	private LinearLayout errorLayout;
	private TextView errorText;
	private ExbiCheckHistoryAdapter adapter = null;
	/**
	 * Customer taken from the Intent; its custId goes with every request and its ids are forwarded
	 * when a row is tapped.
	 */
	private Custom customBean = null;
	/**
	 * Backing list shared with the adapter, cleared on refresh and appended to on load-more, so
	 * its size decides the next page number.
	 */
	private List<Records> records;
	/**
	 * True means fetch page 1 and replace the list; false means fetch the next page and append.
	 */
	private boolean isRefresh = true;
	private boolean hasMore = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_exhibit_check);
		initBackButton();
		records = new ArrayList<Records>();
		customBean = (Custom)getIntent().getSerializableExtra("bean");
		initViews();
		initListeners();
		// Called after initListeners so the refresh listener is already registered when the first
		// load is triggered.
		listView.doPullRefreshing(true, 500L);		
	}
	
	private void initViews() {
		errorLayout = (LinearLayout)findViewById(R.id.history_exhibit_error_layout);
		errorText = (TextView)findViewById(R.id.history_exhibit_error_tv);
		listView = (PullToRefreshListView)findViewById(R.id.history_exhibit_content_lv);
		listView.setPullRefreshEnabled(true);
		listView.setPullLoadEnabled(false);
		// More rows load when the list is scrolled to its end, not by a pull-up gesture.
		listView.setScrollLoadEnabled(true);
		contentListView = listView.getRefreshableView();
	}
	
	private void initListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.getInstance().checkNetworkOrToast(HistoryExhibitCheckListActivity.this)) {
					isRefresh = true;
					// A refresh starts over, so load-more is allowed again until a short page
					// arrives.
					hasMore = true;
					new RecordsLoadTask().execute();
				} else {
					listView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorText.setText(R.string.net_error);
					listView.onPullDownRefreshComplete();
				}			
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.getInstance().checkNetworkOrToast(HistoryExhibitCheckListActivity.this)) {
					isRefresh = false;
					new RecordsLoadTask().execute();
				} else {
					listView.onPullUpRefreshComplete();
				}
				
			}			
		});
		
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(HistoryExhibitCheckListActivity.this, HistoryExhibitCheckDetailActivity.class);
                Bundle mBundle = new Bundle();
                // The tapped record goes to the detail screen with the customer and user ids from
                // customBean.
                mBundle.putSerializable("bean", (Records)adapter.getItem(position));
                mBundle.putString("custId", customBean.getCustId());
                mBundle.putString("userId", customBean.getUserId());
                intent.putExtras(mBundle);
                startActivity(intent);
			}
			
		});
	}
	
	class RecordsLoadTask extends AsyncTask<String, Void, RecordMessage> {

		@Override
		protected RecordMessage doInBackground(String... params) {
			return this.doRequest(params);
		}

		@Override
		protected void onPostExecute(RecordMessage result) {
			handleResult(result);
		}

		protected RecordMessage doRequest(String... params){
			// With 23 records loaded, a load-more asks for page 23 / 10 + 1 = 3.
			// handleResponseCode decides whether the raw response is parsed. If it returns false
			// or anything throws, the task yields null and handleResult leaves the list untouched.
			try {
				// a refresh requests page 1, otherwise the next page of 10 items
				String res = ApiRequests.queryCustomerRecords(UserCache.getUser(HistoryExhibitCheckListActivity.this).getUserId(), customBean.getCustId(), isRefresh ? 1 : records.size() / 10 + 1);
				if (SessionManager.getInstance().handleResponseCode(HistoryExhibitCheckListActivity.this, res)) {
					return new Gson().fromJson(res, RecordMessage.class);
				}
			} catch (Exception e) {
				 e.printStackTrace();
			}

			return null;
		}

		protected void handleResult(RecordMessage message){
			try {
				if (message != null) {
					if (isRefresh) {
						records.clear();
						// Only a refresh updates the title, and it uses the server's total count
						// rather than the list size.
						setTitleText("历史巡店检查(" + message.getTotalCount() + ")");
					}
					// A page shorter than 10 is taken as the last. A full final page leaves
					// hasMore true, so one more request may come back empty.
					if(message.getRecords().size() < 10) {
						hasMore = false;
					}
					records.addAll(message.getRecords());
					// The adapter is created on the first successful result and bound to records
					// itself, so later loads only need notifyDataSetChanged.
					if(adapter == null) {
						adapter = new ExbiCheckHistoryAdapter(HistoryExhibitCheckListActivity.this, records);
						contentListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}				
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after failures too. For example, 20 records store page 3 and count 20. Both
				// refresh indicators are then stopped so the list never stays spinning.
				int pageNo = records.size() / 10 + 1;
				AppPrefs.saveLongValue(HistoryExhibitCheckListActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(HistoryExhibitCheckListActivity.this, AppConstants.LIST_COUNT_KEY, records.size());
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
				listView.setHasMoreData(hasMore);
				updateTime();
			}

		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void updateTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		String updateTime = format.format(new Date(System.currentTimeMillis()));
		listView.setLastUpdatedLabel(updateTime);
	}

}
