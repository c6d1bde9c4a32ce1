/*
 * Lists the dynamics of the department carried in the "bean" extra, fetched from the department
 * list endpoint with departSearchType 2 in pages of ten. A pull-down resets to page one and
 * replaces the list, while scrolling to the end requests the next page and appends it. Both paths
 * run LoadDynamicsTask, which fetches in the background and merges into the shared dynamics list
 * in onPostExecute. Changes made on other screens come back through onActivityResult or as an
 * EventBus event, and each patches dynamics in place before the adapter is told to redraw.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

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
import com.zenmeza.cn.util.Logger;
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
 * 部门动态——接收的动态
 *
 */
public class DynamicRangeDepartReceiveActivity extends BaseActivity{

	private PullToRefreshListView refreshListView;
	private TextView errorText;
	private ListView listView;
	private DynamicRange dynamicRange;
	
	/**
	 * Set by the refresh listener before each task starts, and read by that task in both of its
	 * steps, to pick between replacing the list and appending to it.
	 */
	private boolean isRefresh = true;
	/**
	 * Only a pull-down sets this back to true, so after one short page it stays false for every
	 * scroll load that follows.
	 */
	private boolean hasMore = true;
	private final int pageSize = 10;
	
	private DynamicListAdapter adapter = null;	//列表适配器
	/**
	 * The adapter wraps this same list object, so rows are changed in place and then announced
	 * with notifyDataSetChanged.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();	//工作动态实体类列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_range_depart_receive);
		initBackButton();
		// Pairs with the unregister call in onDestroy, so update events reach this screen even
		// while another screen is on top.
		EventBus.getDefault().register(this);
		
		dynamicRange = (DynamicRange) getIntent().getSerializableExtra("bean");
		initViews();
		initRefresh();
		// The first load goes through the same pull-down path that a user gesture takes, after a
		// 500 ms delay.
		refreshListView.doPullRefreshing(true, 500L);
	}
	
	/**
	 * 更新列表
	 */
	public void onEventMainThread(Dynamic event) {
		Logger.logInfo("onEventMainThread", " ------"+event.getReplyNum());
		// Matching relies on Dynamic's equals, and an event for a dynamic not in this list is
		// ignored.
		int index = dynamics.indexOf(event);
		if (index < 0) {
			return;
		}
		dynamics.set(index, event);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 获取布局组件
	 */
	private void initViews() {
		errorText = (TextView) findViewById(R.id.dynamic_range_depart_tv_error);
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
				// When offline, the check shows its own toast; the error text is shown as well,
				// and both indicators are stopped so the list is not left spinning.
				if(NetworkUtil.getInstance().checkNetworkOrToast(DynamicRangeDepartReceiveActivity.this)) {
					new LoadDynamicsTask().execute();
				}else {
					errorText.setText(R.string.net_error);
					errorText.setVisibility(View.VISIBLE);
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicRangeDepartReceiveActivity.this)) {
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
		// The returned "bean" first replaces the row with the same dynId; when "isDelete" is true,
		// that row is then removed.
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

		private List<Dynamic> loadedDynamics = new ArrayList<Dynamic>();

		@Override
		protected Void doInBackground(Void... params) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("departId", dynamicRange.getDepartId()));
			nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(DynamicRangeDepartReceiveActivity.this).getUserId())));
			nameValuePairs.add(new BasicNameValuePair("departSearchType", "2"));
			if (isRefresh) {
				nameValuePairs.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// The next page is derived from the number of rows held; with 20 rows, 20 / 10 + 1
				// requests page 3.
				nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(dynamics.size() / pageSize + 1)));
			}
			String response =ApiClient.postRequest(ApiUrls.dynamicDepartList, nameValuePairs);
			List<Dynamic> newDynamics = new ArrayList<Dynamic>();
			JSONObject json;
			try {
				String records = null;
				// Records are read only when the session manager accepts the response; otherwise,
				// or on a JSON error, newDynamics stays empty.
				if(SessionManager.getInstance().handleResponseCode(DynamicRangeDepartReceiveActivity.this, response)){
					json = new JSONObject(response);
					records = json.getString("records");
				}
				if(StringUtil.isNotEmpty(records)){
					newDynamics = JsonParser.getInstance().parseDynamics(records);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A page shorter than ten, including the empty result of a failed request, stops
			// further loading; 7 rows sets hasMore to false, while 10 rows leaves it true.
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
				dynamics.addAll(loadedDynamics);
			}
			errorText.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new DynamicListAdapter(DynamicRangeDepartReceiveActivity.this,dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Uses the same formula as the request, so 23 rows give page 3; it is stored with the
			// row count under shared preference keys.
			int pageNo = dynamics.size() / pageSize + 1;
			AppPrefs.saveLongValue(DynamicRangeDepartReceiveActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
			AppPrefs.saveLongValue(DynamicRangeDepartReceiveActivity.this, AppConstants.LIST_COUNT_KEY, dynamics.size());
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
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
