/*
 * Lists the dynamics of the department carried in the "bean" extra, fetched from the department
 * list endpoint with departSearchType 1 in pages of ten. A pull-down sets isRefresh and runs
 * LoadDynamicsTask, which replaces the list with page one. Scrolling to the end runs the same task
 * for the next page and appends only the rows not already held. Results from screens opened from
 * the list come back through onActivityResult, which replaces or removes the matching row by
 * dynId.
 */
package com.zenmeza.cn.activity.dynamic;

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
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门动态——发送的动态
 *
 */
public class DynamicRangeDepartSendActivity extends BaseActivity{

	private PullToRefreshListView refreshListView;
	private TextView errorText;
	private ListView listView;
	private DynamicRange dynamicRange;
	
	/**
	 * Set by the listener before each task and read by the task both in the background and
	 * afterwards, so it decides the page requested and whether the result replaces or extends the
	 * list.
	 */
	private boolean isRefresh = true;
	/**
	 * Reset only on a pull-down; after a short page it stays false, and the footer stops offering
	 * more rows.
	 */
	private boolean hasMore = true;
	private final int pageSize = 10;
	
	private DynamicListAdapter adapter = null;	//列表适配器
	/**
	 * The adapter is built over this same list, so every change is made in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();	//工作动态实体类列表
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_range_depart_send);
		initBackButton();
		
		dynamicRange = (DynamicRange) getIntent().getSerializableExtra("bean");
		initViews();
		initRefresh();
		// The first load runs through the pull-down path, after a 500 ms delay.
		refreshListView.doPullRefreshing(true, 500L);
	}
	
	/**
	 * 获取布局组件
	 */
	private void initViews() {
		errorText = (TextView) findViewById(R.id.dynamic_range_depart_send_tv_error);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);	//分割线
	}
	
	/**
	 * 初始化刷新控件
	 */
	private void initRefresh() {
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				hasMore = true;
				if(NetworkUtil.getInstance().checkNetworkOrToast(DynamicRangeDepartSendActivity.this)) {
					new LoadDynamicsTask().execute();
				}else {
					errorText.setText(R.string.net_error);
					errorText.setVisibility(View.VISIBLE);
					// Without network the error text is shown and the list stays for a retry. Both
					// completion calls end whichever indicator is running.
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A scroll load leaves hasMore unchanged and requests the page after the rows
				// already held.
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicRangeDepartSendActivity.this)) {
					new LoadDynamicsTask().execute();
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The update pass runs first and the delete pass second; both match on dynId and stop at
		// the first hit, so when both apply the row is replaced and then removed.
		if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
			Dynamic dynamicResult = (Dynamic) data.getSerializableExtra("bean");
			if (dynamicResult != null) {
				for (int i = 0; i < dynamics.size(); i++) {
					if (dynamics.get(i).getDynId().equals(dynamicResult.getDynId())) {
						dynamics.set(i, dynamicResult);
						break;
					}
				}
				if (data.getBooleanExtra("isDelete", false)) {
					for (int i = 0; i < dynamics.size(); i++) {
						if (dynamics.get(i).getDynId().equals(dynamicResult.getDynId())) {
							dynamics.remove(i);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 从服务器获取数据
	 *
	 */
	public class LoadDynamicsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written only in doInBackground and read only in onPostExecute, which AsyncTask runs
		 * afterwards on the main thread.
		 */
		private List<Dynamic> loadedDynamics;

		@Override
		protected Void doInBackground(Void... params) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("departId", dynamicRange.getDepartId()));
			nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(DynamicRangeDepartSendActivity.this).getUserId())));
			nameValuePairs.add(new BasicNameValuePair("departSearchType", "1"));
			if (isRefresh) {
				nameValuePairs.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// For example, 30 rows held gives 30 / 10 + 1 = page 4.
				nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(dynamics.size() / pageSize + 1)));
			}
			String response =ApiClient.postRequest(ApiUrls.dynamicDepartList, nameValuePairs);
			List<Dynamic> newDynamics = new ArrayList<Dynamic>();
			JSONObject json;
			try {
				String records = null;
				// The body is parsed only when the session manager accepts the response; a
				// rejected response or a JSON error leaves an empty page.
				if(SessionManager.getInstance().handleResponseCode(DynamicRangeDepartSendActivity.this, response)){
					json = new JSONObject(response);
					records = json.getString("records");
				}
				if(StringUtil.isNotEmpty(records)){
					newDynamics = JsonParser.getInstance().parseDynamics(records);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Fewer than ten rows, including zero after a failure, marks the end: 4 rows sets
			// hasMore to false.
			if (newDynamics.size() < pageSize) {
				hasMore = false;
			} 
			loadedDynamics = newDynamics;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isRefresh) {
				dynamics.clear();
				dynamics.addAll(loadedDynamics);
			} else {
				// After a deleted row the same page comes again; rows already held are skipped.
				for (Dynamic dynamic : loadedDynamics) {
					// What counts as a row already held is decided by Dynamic's equals.
					if (!dynamics.contains(dynamic)) {
						dynamics.add(dynamic);
					}
				}
			}
			errorText.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new DynamicListAdapter(DynamicRangeDepartSendActivity.this,dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// The page number and row count are saved under shared preference keys; for example,
			// 14 rows store page 2 and count 14.
			int pageNo = dynamics.size() / pageSize + 1;
			AppPrefs.saveLongValue(DynamicRangeDepartSendActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
			AppPrefs.saveLongValue(DynamicRangeDepartSendActivity.this, AppConstants.LIST_COUNT_KEY, dynamics.size());
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			// Both completion calls end whichever gesture started the load, and the footer then
			// reflects hasMore.
			refreshListView.setHasMoreData(hasMore);
			updateRefreshTime();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 更新刷新列表的刷新时间
	 */
	private void updateRefreshTime() {
		// The label shows the month, the day and the 24-hour time of the last load, without a
		// year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String currDate = sdf.format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(currDate);
	}

}
