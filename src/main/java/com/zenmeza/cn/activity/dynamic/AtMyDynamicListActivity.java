/*
 * Shows the dynamics related to the logged-in user as a pull-to-refresh list fed only from the
 * server, with no local cache. onCreate triggers a pull-down refresh once the listener is set.
 * Each pull starts a DynamicLoadTask that fetches one page in the background and then, on the main
 * thread, either replaces the list with page 1 or appends the next page, skipping rows whose dynId
 * is already held. Results from detail screens and EventBus events patch single rows of the same
 * list the adapter shows.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与我有关的动态
 * 
 * @ClassName: AtMyDynamicListActivity
 */
public class AtMyDynamicListActivity extends BaseActivity{

    private PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Starts true, so the first load asks for page 1; each pull listener sets it before its task
	 * runs.
	 */
	private boolean refreshing = true;	//是刷新还是加载更多
	private boolean hasMoreData = true;	//上拉
	private TextView errorText;		// 错误信息文字, 在错误或列表为空时显示
	
	private final int pageSize = 10;	//每页显示多少条数据
	private DynamicListAdapter adapter = null;
	/**
	 * Backing list of the adapter; it is cleared and refilled but never reassigned.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_my_dynamic);
        initBackButton();
        EventBus.getDefault().register(this);
        initViews();
        setRefreshListener();
        // Called after setRefreshListener, so the refresh started here can reach the listener that
        // starts the first load.
        refreshListView.doPullRefreshing(true, 500L);	//启动加载数据
	}
	
    //接收界面发过来的EventBus
    public void onEventMainThread(Dynamic bean){
    	// The bean is matched by Dynamic equality; one not in the list is ignored.
    	Logger.logInfo("onEventMainThread", " ------"+bean.getReplyNum());
		int index = dynamics.indexOf(bean);
		if (index < 0) {
			return;
		}
		dynamics.set(index, bean);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * A fresh task is created for each pull, since an AsyncTask runs only once. fetchDynamics
	 * leaves the page in fetched on the worker thread, and showDynamics merges it on the main
	 * thread.
	 */
	public class DynamicLoadTask extends AsyncTask<Void, Void, Void>{

		private List<Dynamic> fetched = new ArrayList<Dynamic>();

		@Override
		protected Void doInBackground(Void... params) {
			return fetchDynamics(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showDynamics(result);
		}
		
		protected Void fetchDynamics(Void... params){
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("loginUserId", String.valueOf(UserCache.getUser(AtMyDynamicListActivity.this).getUserId())));
			if (refreshing) {
				nameValuePairs.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// Next page from the rows held: 15 rows give 15 / 10 + 1 = 2.
				nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(dynamics.size()/pageSize+1)));
			}
			String responseStr = ApiClient.postRequest(ApiUrls.systipsAtMyDynamicList, nameValuePairs);
			List<Dynamic> dynamicList = new ArrayList<Dynamic>();
			JSONObject jsonObject;
			try {
				String records = null;
				// A rejected response leaves records null and the page empty, and the size check
				// below then treats that as the last page.
				if (SessionManager.getInstance().handleResponseCode(AtMyDynamicListActivity.this, responseStr)) {
					jsonObject = new JSONObject(responseStr);
					records = jsonObject.getString("records");
				}
				if (StringUtil.isNotEmpty((Object) records)) {
					dynamicList = JsonParser.getInstance().parseDynamics(records);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Fewer than pageSize rows, such as 4, clears hasMoreData; only a pull-down sets it
			// back.
			if (dynamicList.size() < pageSize) {
				hasMoreData = false;
			}
			fetched = dynamicList;
			return null;
		}
		
		protected void showDynamics(Void result){
			// A refresh replaces the list with page 1, while loading more appends only dynIds not
			// yet held.
			if (refreshing) {
				dynamics.clear();
				dynamics.addAll(fetched);
			} else {
				addNewDynamics(fetched);
			}
			errorText.setVisibility(View.GONE);
			// The adapter, preference and indicator updates share one catch-all, so an exception
			// skips the remaining steps in this block, though super.onPostExecute still runs.
			try {
				if (adapter == null) {
					adapter = new DynamicListAdapter(AtMyDynamicListActivity.this, dynamics);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Stores the next page number and the row count: 10 rows give 10 / 10 + 1 = 2.
				int pageNo = dynamics.size() / pageSize + 1; // 加1得到下一页值
				AppPrefs.saveLongValue(AtMyDynamicListActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(AtMyDynamicListActivity.this, AppConstants.LIST_COUNT_KEY, dynamics.size());
				
				refreshListView.onPullDownRefreshComplete();	// 结束刷新
				refreshListView.onPullUpRefreshComplete();	// 结束加载
				
				refreshListView.setHasMoreData(hasMoreData);		//设置是否加载到底
				updateLastUpdateTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		errorText = (TextView) findViewById(R.id.at_dynamic_tv_error);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
        
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
	}

	/**
	 * 设置上拉和下拉监听
	 */
	private void setRefreshListener() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts at page 1 and enables more pages again.
				refreshing = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyDynamicListActivity.this)) {
					DynamicLoadTask loadTask = new DynamicLoadTask();
					loadTask.execute();
				} else {
					// With no network on refresh, net_error is shown and the list stays, so a later
					// pull can retry.
					errorText.setText(R.string.net_error);
					errorText.setVisibility(View.VISIBLE);
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads the page after the rows held; when offline, only the indicators are ended.
				refreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyDynamicListActivity.this)) {
					DynamicLoadTask loadTask = new DynamicLoadTask();
					loadTask.execute();
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Codes 1 and 2 return the changed Dynamic in bean: its row, matched by dynId, is
			// replaced, then removed if isDelete is true. Other codes with RESULT_OK are reposted
			// as a DialogEvent.
			if (requestCode == 1 || requestCode == 2) {
				Dynamic dynamic = (Dynamic) data.getSerializableExtra("bean");
				if (dynamic != null) {
					for (int i = 0; i < dynamics.size(); i++) {	//刷新点过赞的数据
						if (dynamics.get(i).getDynId().equals(dynamic.getDynId())) {
							dynamics.set(i, dynamic);
							break;
						}
					}
					boolean isDelete = data.getBooleanExtra("isDelete", false);	//是否点击删除动态后返回的
					if (isDelete) {
						for (int i = 0; i < dynamics.size(); i++) {
							if (dynamics.get(i).getDynId().equals(dynamic.getDynId())) {
								dynamics.remove(i);
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}else {
				EventBus.getDefault().post( new DialogEvent(requestCode,resultCode,data ) );
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Appends each dynamic whose dynId is not yet in the list. Because the check runs against the
	 * growing list, repeats inside the page are dropped too: with [1, 2] held, a page of [2, 3, 3]
	 * adds 3 once.
	 */
	private void addNewDynamics(List<Dynamic> list) {
		for (Dynamic d : list) {
			boolean seen = false;
			for (Dynamic old : dynamics) {
				if (old.getDynId().equals(d.getDynId())) {
					seen = true;
					break;
				}
			}
			if (!seen) {
				dynamics.add(d);
			}
		}
	}

	/**
	 * 刷新列表时更新最后刷新时间
	 */
	private void updateLastUpdateTime() {
		// The label is month-day and 24-hour time, formatted in the default locale and time zone.
		String text = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(text);
	}

}
