/*
 * Searches schedules by the keyword intent extra and shows them in a list that loads more pages as
 * the user scrolls. onCreate starts the first load programmatically. A refresh requests page 1 and
 * replaces the rows, and a scroll load requests the page after the rows already held and appends.
 * SearchTask fetches and parses on a worker thread, then merges on the main thread. It also stores
 * the page and row count in AppPrefs and writes the server count into the title. While registered
 * on EventBus, a StageStatistic event or a true result from the detail screen triggers a refresh.
 */
package com.zenmeza.cn.activity.schedule;

import de.greenrobot.event.EventBus;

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
import com.zenmeza.cn.adapter.ScheduleMainAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Schedule;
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

import org.json.JSONObject;

/**
 * 搜索结果
 * 
 */
public class ScheduleSearchRsaultActivity extends BaseActivity {

	/**
	 * Used both to compute the next page number and to detect the last page.
	 */
	final int	pageSize      = 10;
	private List<Schedule> schedules = null;
	PullToRefreshListView	pullListView;
	ListView	listView;

	private TextView titleView;
	private TextView hintView;
	private ScheduleMainAdapter adapter;

	private String	keyword	= null;			// 关键字
	/**
	 * Total from the latest parsed response, shown in the title; written on the worker thread in
	 * requestSchedules and read on the main thread in showResults.
	 */
	private String	count	= null;
	private boolean	hasMore	= true;			// 是否还有更多数据
	private boolean	isRefresh	= true;		// 是否刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_search_rsault);
		initBackButton();
		EventBus.getDefault().register(this);
		keyword = getIntent().getStringExtra("keyword");
		initViews();
		// Starts the first load programmatically, since manual pull-down is switched off in
		// initViews.
		pullListView.doPullRefreshing(true, 500);
	}

	public void onEventMainThread(StageStatistic statistic) {
		// Only a StageStatistic whose count equals 28 triggers a reload; every other value is
		// ignored.
		if (statistic.getCount() == 28) {
			pullListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		schedules = new ArrayList<Schedule>();
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_schedule_search);
		// Only loading on scroll stays enabled; refreshes come from doPullRefreshing calls.
		pullListView.setPullRefreshEnabled(false);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();

		titleView = (TextView) findViewById(R.id.title);
		hintView = (TextView) findViewById(R.id.tv_schedule_hint);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Schedule schedule = (Schedule)parent.getItemAtPosition(position);
				Intent intent = new Intent(context,ScheduleDetailActivity.class);
				intent.putExtra("bean",schedule);
				startActivityForResult(intent,3);
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset because an earlier page may have set hasMore to false; isRefresh makes
				// showResults clear the old rows.
				hasMore = true;
				isRefresh = true;
				// 判断是否有网络
				if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
					new SearchTask().execute(keyword,
							String.valueOf(1));
				} else {
					// A refresh without network hides the list, shows the network error hint and
					// ends the refresh indicator.
					hintView.setText(R.string.net_error);
					hintView.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
					pullListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is derived from the rows held, e.g. 20 rows give 20/10+1 = 3,
				// which assumes each earlier page returned a full pageSize.
				isRefresh = false;
				// 判断是否有网络
				if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
					// 请求数据
					new SearchTask().execute(keyword,
							String.valueOf((schedules.size() / pageSize) + 1));
				} else {
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
				}
			}
		});
	}

	private class SearchTask extends AsyncTask<String, Void, List<Schedule>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Schedule> doInBackground(String... params) {
			return requestSchedules(params);
		}

		@Override
		protected void onPostExecute(List<Schedule> result) {
			showResults(result);
		}

		protected List<Schedule> requestSchedules(String... params) {
			List<Schedule> list = new ArrayList<Schedule>();
			// Runs on the worker thread and returns an empty list when handleResponseCode rejects
			// the response or the count or list fields cannot be parsed.
			String response= ApiRequests.searchByKeywordPage(params[0],UserCache.getUser(context).getUserId(),params[1]);
			if(SessionManager.getInstance().handleResponseCode(context, response)){
				try{
					JSONObject obj = new JSONObject(response);
					count = obj.getString("count");
					String listStr = obj.getString("list");
					Gson gson = new Gson();
					list = gson.fromJson(listStr,new TypeToken<List<Schedule>>(){}.getType());
				}catch(Exception e){
					e.printStackTrace();
					return list;
				}
			}
			return list;
		}

		protected void showResults(List<Schedule> result) {
			try {
				if (result != null) {
					// A short page marks the end, e.g. 4 results against pageSize 10 set hasMore
					// to false; an empty list from a failed request does the same.
					if (result.size() < pageSize) {
						hasMore = false;
					}
					if (isRefresh) {
						schedules.clear();
					}
					schedules.addAll(result);
					// The adapter is created on the first non-null result and reused afterwards.
					if (adapter == null) {
						adapter = new ScheduleMainAdapter(context, schedules);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// 储存上次刷新的最高页面
					int page = (schedules.size() / pageSize) + 1;
					// Stores the page after the last loaded one and the row count, e.g. 23 rows
					// give page 3 and count 23.
					AppPrefs.saveLongValue(context,
							AppConstants.LIST_PAGE_NO_KEY, page);
					AppPrefs.saveLongValue(context,
							AppConstants.LIST_COUNT_KEY, schedules.size());

					adapter.notifyDataSetChanged();
					// Both completion calls run whichever direction started the load, then the
					// footer is told whether more pages remain.
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
					pullListView.setHasMoreData(hasMore);
				}

				// Runs even when result is null, using count from the latest successful parse.
				titleView.setText("日程搜索结果(" + count+ ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 3 comes from the detail screen opened by a row tap; a true type extra triggers a
		// refresh whatever the resultCode.
		switch (requestCode) {
			case 3:
				if(data!=null){
					boolean refresh = data.getBooleanExtra("type",false);
					if(refresh){
						pullListView.doPullRefreshing(true, 500);
					}
				}
			break;
			default :break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
