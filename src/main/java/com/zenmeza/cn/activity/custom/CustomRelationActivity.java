/*
 * Shows a customer's past promotions as a paged pull-to-refresh list, ten rows per page. onCreate
 * builds the views and listeners and then starts a pull-down refresh. Each pull runs
 * LoadHistoryTask, which picks the page from isRefreshing and the current row count, fetches and
 * parses that page off the main thread, and in showHistory either replaces or extends historyList.
 * The listeners and the task share the flags isRefreshing and hasMore, so a listener must set them
 * before it starts a task. Tapping a row opens HistorySalesDetailActivity for that promotion.
 */
package com.zenmeza.cn.activity.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.sales.HistorySalesDetailActivity;
import com.zenmeza.cn.adapter.HistoryPromoteAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomHistoryPromote;
import com.zenmeza.cn.entity.HistoryPromote;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomRelationActivity extends BaseActivity {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private TextView emptyHint;

	/**
	 * Created on the first successful page and kept after that, so later pages only notify it.
	 */
	private HistoryPromoteAdapter historyAdapter = null;
	/**
	 * Created in onCreate before initViews and initListeners, so every load and click sees a
	 * non-null list.
	 */
	private List<HistoryPromote> historyList = null;

	/**
	 * The customer passed in under "bean"; its id selects whose history is loaded.
	 */
	private Custom custom = null;
	// 刷新操作标志
	private boolean isRefreshing = true;
	/**
	 * Set to false once a page returns fewer than ten records; a pull-down resets it to true.
	 */
	private boolean hasMore = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxlist);
		initBackButton();
		historyList = new ArrayList<HistoryPromote>();
		initViews();
		initListeners();
	}

	private void initViews() {
		custom = (Custom) getIntent().getSerializableExtra("bean");
		findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
		emptyHint = (TextView) findViewById(R.id.nodata_hint);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_order_list);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
	}

	private void initListeners() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (NetworkUtil.getInstance().checkNetworkOrToast(CustomRelationActivity.this)) {
							// A pull-down restarts from page 1, and the list is cleared when the new
							// page arrives.
							isRefreshing = true;
							hasMore = true;
							new LoadHistoryTask().execute();
						} else {
							emptyHint.setText(R.string.net_error);
							emptyHint.setVisibility(View.VISIBLE);
							// When offline, the list is hidden behind the network-error hint and
							// the pull-down state is ended here, because no task will reach the
							// completion calls.
							refreshListView.setVisibility(View.GONE);
							refreshListView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-up asks for the next page and keeps the rows already loaded.
						isRefreshing = false;
						if (NetworkUtil.getInstance().checkNetworkOrToast(CustomRelationActivity.this)) {
							isRefreshing = false;
							new LoadHistoryTask().execute();
						} else {
							// No task runs when offline, so the refresh state is ended here.
							refreshListView.onPullDownRefreshComplete();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Guards against taps before data arrives; historyAdapter exists once historyList
				// has rows, since showHistory creates it right after adding them.
				if (historyList != null && historyList.size() > 0) {
					HistoryPromote historyPromote = (HistoryPromote) historyAdapter.getItem(position);
					if (historyPromote != null) {
						// Concatenation turns the id into a string, which is then sent as a string
						// extra.
						String promoteId = historyPromote.getPromoteId() + "";
						Intent intent = new Intent(CustomRelationActivity.this, HistorySalesDetailActivity.class);
						intent.putExtra("id", promoteId);// 促销活动ID
						intent.putExtra("flag", "1"); // flag=1表示客户关联记录中历史促销活动列表
						startActivity(intent);
					}
				}
			}
		});
		// 刷新
		refreshListView.doPullRefreshing(true, 500L);
	}

	/**
	 * 刷新当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateLastUpdatedTime() {
		// Formats the current time with the pattern MM-dd HH:mm, using the device's default locale
		// and time zone.
		String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(label);
	}

	/**
	 * 历史促销分页异步加载
	 */
	class LoadHistoryTask extends AsyncTask<String, Integer, CustomHistoryPromote> {
		/**
		 * 历史促销分页异步加载
		 */
		@Override
		protected CustomHistoryPromote doInBackground(String... params) {
			return fetchHistory(params);
		}

		@Override
		protected void onPostExecute(CustomHistoryPromote result) {
			showHistory(result);
		}

		@SuppressWarnings("deprecation")
		protected CustomHistoryPromote fetchHistory(String... params) {
			try {
				// The page number comes from what is already shown. A refresh asks for page 1, and
				// a pull-up with 20 rows asks for 20 / 10 + 1 = 3, which is rows 21 to 30. Any
				// exception here, including a missing customer or user, is printed and turns into
				// null.
				String json = ApiRequests.queryCustomerPageTen(ApiUrls.promateHistoryList,
						UserCache.getUser(CustomRelationActivity.this).getUserId(),
						custom.getCustId(),
						String.valueOf((isRefreshing ? 0 : historyList.size()) / 10 + 1));

				// A refused response returns null just like a failure, so showHistory handles both
				// the same way.
				if (SessionManager.getInstance().handleResponseCode(CustomRelationActivity.this, json)) {
					Gson gson = new Gson();
					return gson.fromJson(json, CustomHistoryPromote.class);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showHistory(CustomHistoryPromote historys) {
			try {
				// A failed or refused load keeps the rows already shown; finally still stops the
				// spinners.
				if (historys == null) {
					return;
				}
				// Only a refresh clears the old rows and puts the server's total count in the
				// title; a pull-up appends.
				if (isRefreshing) {
					historyList.clear();
					setTitleText("历史促销(" + historys.getTotalCount() + ")");
				}
				// A short page marks the end. With 7 records returned, hasMore becomes false, and
				// the finally block passes that to setHasMoreData.
				if (historys.getRecords().size() < 10) {
					hasMore = false;
				}
				historyList.addAll(historys.getRecords());

				if (historyAdapter == null) {
					historyAdapter = new HistoryPromoteAdapter(CustomRelationActivity.this, historyList);
					listView.setAdapter(historyAdapter);
				} else {
					historyAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// A null record list throws inside the try and is only printed; the finally block
				// still runs.
				e.printStackTrace();
			} finally {
				// Runs on every outcome, including the early return for null. It stores the next
				// page number and the row count (23 rows give page 23 / 10 + 1 = 3), ends both
				// refresh states and updates the time label.
				int pageNo = historyList.size() / 10 + 1;
				AppPrefs.saveLongValue(CustomRelationActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(CustomRelationActivity.this, AppConstants.LIST_COUNT_KEY, historyList.size());
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMore);
				updateLastUpdatedTime();
			}
		}
	}
}
