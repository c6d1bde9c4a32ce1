/*
 * Shows a paged list of dynamics for the cached user, with pull-down reloading page one and
 * scrolling to the bottom loading the next page. Each load runs LoadDynamicsTask, which posts
 * userId and pageNo, parses the "records" JSON in the background, and then replaces or extends
 * dynamicList on the UI thread before updating the adapter and the pull-to-refresh state. The
 * flags isRefreshing and hasMoreData are set by the listeners and read by the task. Tapping an
 * item opens its detail screen for a result, and the returned bean updates or removes the matching
 * entry by dynId.
 */
package com.zenmeza.cn.activity.dynamic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态相关
 */
public class DynamicRelatedActivity extends BaseActivity {
	private ListView listView;
	private PullToRefreshListView refreshListView;
	/**
	 * When true, the next load requests page 1 and replaces the list; when false, it appends. Each
	 * listener sets it before starting the task.
	 */
	private boolean isRefreshing = true;
	/**
	 * Cleared when a page returns fewer than pageSize items, and reset to true on every pull-down.
	 */
	private boolean hasMoreData = true;
	private final int pageSize = 10;
	private DynamicListAdapter adapter = null;
	/**
	 * The adapter is built on this same list, so changes here show up after notifyDataSetChanged.
	 */
	private List<Dynamic> dynamicList = new ArrayList<Dynamic>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_related);
		initBackButton();
		initViews();
		setListeners();
		// Starts the first load by triggering a pull-down refresh after a 500 ms delay.
		refreshListView.doPullRefreshing(true, 500L);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		refreshListView.setPullRefreshEnabled(true);// 设置是否可以下拉刷新
		refreshListView.setPullLoadEnabled(false);// 设置是否可以上拉刷新
		refreshListView.setScrollLoadEnabled(true);// 设置是否可以自动加载更多
		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉
				isRefreshing = true;
				// 重置加载更多标记
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicRelatedActivity.this)) {
					new LoadDynamicsTask().execute();
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉
				isRefreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicRelatedActivity.this)) {
					new LoadDynamicsTask().execute();
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Dynamic dynamic = (Dynamic) parent.getItemAtPosition(position);
				Intent it = new Intent(DynamicRelatedActivity.this, DynamicDetailActivity.class);
				it.putExtra("bean", dynamic);
				// Request code 1 is one of the two codes onActivityResult accepts.
				startActivityForResult(it, 1);
			}
		});
	}

	/**
	 * 获取动态数据
	 */
	public class LoadDynamicsTask extends AsyncTask<Void, Void, Void> {
		private List<Dynamic> loadedDynamics = new ArrayList<Dynamic>();

		@Override
		protected Void doInBackground(Void... params) {
			// 添加组装数据
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(DynamicRelatedActivity.this)
					.getUserId())));
			// 分页查询
			if (isRefreshing)
				pairs.add(new BasicNameValuePair("pageNo", "1"));
			else {
				// Works out the next page from the rows already held; for example, with 20 rows
				// and pageSize 10, 20 / 10 + 1 = page 3.
				pairs.add(new BasicNameValuePair("pageNo", String.valueOf(dynamicList.size() / pageSize + 1)));
			}
			String response = ApiClient.postRequest(ApiUrls.dynamicFavList, pairs);
			List<Dynamic> dynamics = new ArrayList<Dynamic>();
			try {
				String result = null;
				// Parses only when handleResponseCode accepts the response; otherwise result stays
				// null and dynamics stays empty.
				if (SessionManager.getInstance().handleResponseCode(DynamicRelatedActivity.this, response)) {
					JSONObject jsonObject = new JSONObject(response);
					result = jsonObject.getString("records");
				}
				if (StringUtil.isNotEmpty(result)) {
					dynamics = JsonParser.getInstance().parseDynamics(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 判断是否加载更多标记状态
			if (dynamics.size() < pageSize) {
				hasMoreData = false;
			}
			loadedDynamics = dynamics;
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// A refresh clears the list and shows only page 1; a load-more appends the new page
			// after the rows already shown.
			if (isRefreshing) {
				dynamicList.clear();
				dynamicList.addAll(loadedDynamics);
			} else {
				dynamicList.addAll(loadedDynamics);
			}
			updateListView(unused);
			super.onPostExecute(unused);
		}

		/**
		 * 更新动态列表视图
		 * 
		 * @param unused
		 */
		protected void updateListView(Void unused) {
			// The adapter is created on the first result and reused after that.
			if (adapter == null) {
				adapter = new DynamicListAdapter(DynamicRelatedActivity.this, dynamicList);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			refreshListView.onPullDownRefreshComplete();// 下拉刷新完成
			refreshListView.onPullUpRefreshComplete();// 上拉刷新完成
			// Tells the view whether scrolling to the bottom may trigger another load.
			refreshListView.setHasMoreData(hasMoreData);
			updateLastUpdatedTime();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned bean first replaces the entry with the same dynId, and is then removed if
		// isDelete is set.
		if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
			Dynamic bean = (Dynamic) data.getSerializableExtra("bean");
			if (bean != null) {
				for (int i = 0; i < dynamicList.size(); i++) {
					if (dynamicList.get(i).getDynId().equals(bean.getDynId())) {
						dynamicList.set(i, bean);
						break;
					}
				}
				boolean isDelete = data.getBooleanExtra("isDelete", false);
				if (isDelete) {
					for (int j = 0; j < dynamicList.size(); j++) {
						if (dynamicList.get(j).getDynId().equals(bean.getDynId())) {
							dynamicList.remove(j);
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
	 * 更新刷新时间
	 */
	private void updateLastUpdatedTime() {
		// Uses a month-day hours:minutes label for the last refresh.
		String text = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(text);
	}
}
