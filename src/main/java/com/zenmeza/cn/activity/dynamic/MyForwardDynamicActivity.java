/*
 * Shows the dynamics that the ref-list endpoint returns for the cached user in a pull-to-refresh
 * list, first from type 6 cache rows for the inherited userId, then from the server one page at a
 * time. onCreate registers for EventBus, loads the cache and starts LoadForwardDynamicTask.
 * Pull-down reruns the task for page 1 with replace; scroll-load asks for the next page and
 * appends. The background fetch parses and caches each page through saveDynamicList, and
 * showResult merges it into dynamics on the main thread. Rows change afterwards from two sources:
 * a Dynamic posted on EventBus, and results from screens opened with request codes 1 and 2.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.DynamicDao;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.NewDynamic;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的转发
 */
public class MyForwardDynamicActivity extends BaseActivity {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private TextView errorView;
	private ProgressBar progressBar;

	/**
	 * True for the first load and for pull-down (page 1, replace the list, true to the cache
	 * save); false for scroll-load. The background task reads it, so set it before starting a
	 * task.
	 */
	private boolean refreshing = true; // 是否在刷新
	/**
	 * 是否还有更多
	 */
	private boolean hasMore = true;

	/**
	 * 每页 显示的数量
	 */
	private final int pageSize = 10;

	/**
	 * Stays null until some path has rows to show. onEventMainThread and onActivityResult both
	 * call it.
	 */
	private DynamicListAdapter adapter = null;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/**
	 * Type 6 cache rows, read at start and on an offline refresh and rebuilt by saveDynamicList.
	 */
	private List<NewDynamic> newDynamics = new ArrayList<NewDynamic>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_repeat);
		// Registered here and unregistered in onDestroy; while registered, posted Dynamic objects
		// reach onEventMainThread.
		EventBus.getDefault().register(this);
		initBackButton();
		initViews();
		// 检测本地数据库
		newDynamics = DynamicDao.getInstance(this).getByTypeAndUser(6, userId);
		// Cached rows fill the list and set the adapter only when there are some.
		if(newDynamics!=null&&newDynamics.size()>0){
		for (int i = 0; i < newDynamics.size(); i++) {
			String dynJson = newDynamics.get(i).getDynJson();
			Dynamic d = new Dynamic();
			d = JsonParser.getInstance().parseDynamic(dynJson);
             
			dynamics.add(d);
		}
		
		if (adapter == null) {
			adapter = new DynamicListAdapter(MyForwardDynamicActivity.this, dynamics);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		}
		// When offline, no request is made; the progress bar is hidden and cached rows stay.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new LoadForwardDynamicTask().execute();
		} else {
			progressBar.setVisibility(View.GONE);
		}
		initRefreshListener();
	}

	/**
	 * Runs on the main thread for each posted Dynamic. It replaces the equal row, or changes
	 * nothing if none is equal, and then redraws.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(Dynamic dynamics) {
		Logger.logInfo("onEventMainThread", " ------"+dynamics.getReplyNum());
		if(this.dynamics.contains(dynamics)){//1.要实现 Dyanmic 的 equals（）和 hashCode(),否则通过contains(),detele()等无法处理对象,或者根据位置移动集合中的值，使用set，add等操作对象
			// Replacing at indexOf keeps the row in its place in the list.
			this.dynamics.set(this.dynamics.indexOf(dynamics), dynamics);
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops events from reaching this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	private void initViews() {
		errorView = (TextView) findViewById(R.id.my_forward_dynamic_tv_error);
		refreshListView = (PullToRefreshListView)findViewById(R.id.pulltorefresh);
		progressBar = (ProgressBar) findViewById(R.id.my_forward_dynamic_top_progress);
		progressBar.setVisibility(View.VISIBLE);

		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
	}

	private void initRefreshListener() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets paging so the task asks for page 1 and works hasMore out again.
				refreshing = true;
				hasMore = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						MyForwardDynamicActivity.this)) {
					new LoadForwardDynamicTask().execute();
				} else {
					// Offline refresh reloads everything from the type 6 cache. If there are no
					// cached rows, the no-data text is shown above the list, which stays for a retry.
					newDynamics.clear();
					dynamics.clear();
					newDynamics = DynamicDao.getInstance(MyForwardDynamicActivity.this).getByTypeAndUser(6, userId);
					if(newDynamics!=null&&newDynamics.size()>0){
					for (int i = 0; i < newDynamics.size(); i++) {
						String dynJson = newDynamics.get(i).getDynJson();
						Dynamic d = new Dynamic();
						d = JsonParser.getInstance().parseDynamic(dynJson);
			             
						dynamics.add(d);
					}
					
					if (adapter == null) {
						adapter = new DynamicListAdapter(MyForwardDynamicActivity.this, dynamics);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					}else{
						 errorView.setText(R.string.load_no_data);
						  errorView.setVisibility(View.VISIBLE);
					}
					// No task runs offline, so both pull states end here.
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Scroll-load keeps existing rows and asks for the page after them.
				refreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						MyForwardDynamicActivity.this)) {
					new LoadForwardDynamicTask().execute();
				} else {
					// Offline, the pull simply ends and the rows shown are kept.
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 return the edited Dynamic as "bean". Other codes with RESULT_OK go out on
		// EventBus as a DialogEvent.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 || requestCode == 2) {
				Dynamic bean = (Dynamic) data.getSerializableExtra("bean");
				if (bean != null) {
					for (int i = 0; i < dynamics.size(); i++) {
						// Matched on dynId value; the first match is replaced and the loop stops.
						if (dynamics.get(i).getDynId().equals(bean.getDynId())) {
							dynamics.set(i, bean);
							break;
						}
					}
					// 删除的数据
					boolean isDelete = data.getBooleanExtra("isDelete", false);
					// The delete pass runs after the replace and looks up the same dynId again, so
					// the replaced row is removed.
					if (isDelete) {
						for (int i = 0; i < dynamics.size(); i++) {
							if (dynamics.get(i).getDynId()
									.equals(bean.getDynId())) {
								dynamics.remove(i);
								break;
							}
						}
					}

					adapter.notifyDataSetChanged();

				}

			}else {
				EventBus.getDefault().post(new DialogEvent(requestCode,resultCode,data));
			}

		}
		// super runs for every result, whether or not it was handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateLastUpdatedTime() {
		// Month-day hour:minute in the default locale, refreshed after each task.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String lastUpdatedLabel = sdf
				.format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(lastUpdatedLabel);
	}

	// 保存用户缓存
	private void saveDynamicList(String dynamicJsons) {
		// Runs on the background thread. Each element is kept whole as JSON along with its dynId
		// and type ints; a failing element stops parsing, and the rows before it are still saved.
		// If the text is not an array, the previous list is saved again.
		try {
			JSONArray dynamicArray = new JSONArray(dynamicJsons);
			this.newDynamics = new ArrayList<NewDynamic>();
			for (int index = 0; index < dynamicArray.length(); index++) {
				JSONObject object = dynamicArray.getJSONObject(index);
				NewDynamic nd = new NewDynamic();
				nd.setDynId(object.getInt("dynId"));
				nd.setDynJson(object.toString());
				nd.setType(object.getInt("type"));
				newDynamics.add(nd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Saved under type 6 and userId whatever type each row carries. The final argument is
		// refreshing's value.
		if(refreshing){
			DynamicDao.getInstance(this).saveAll(newDynamics,6,userId,true);
		}else{
			DynamicDao.getInstance(this).saveAll(newDynamics,6,userId,false);
		}
	}
	
	/**
	 * The background fetch leaves its page in fetched and its mode in replace; showResult alone
	 * changes dynamics and the views.
	 */
	public class LoadForwardDynamicTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Both branches of fetchInBackground assign it before showResult reads it.
		 */
		private List<Dynamic> fetched;
		/**
		 * Stays false unless this run was a refresh. A task object executes once, so it is never
		 * reset.
		 */
		private boolean replace;

		@Override
		protected Void doInBackground(Void... params) {
			// 处理后台执行的任务，在后台线程执行
			return fetchInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		/**
		 * 请求网络
		 */
		protected Void fetchInBackground(Void... params) {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();  
			// The id sent comes from UserCache, while the cache uses the inherited userId field.
			postParams.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(MyForwardDynamicActivity.this).getUserId())));
			if (refreshing) {// 第一次加载，或者刷新
                postParams.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// The next page follows from the rows held. 30 rows gives 30 / 10 + 1 = 4. 27 rows
				// gives 3, so a part-filled page is fetched again and its known rows are skipped.
				postParams.add(new BasicNameValuePair("pageNo", String.valueOf((dynamics.size() / pageSize) + 1)));
			}
			// This local list holds the parsed page and shadows the cache-row field of the same
			// name.
			String jsonStr = ApiClient.postRequest(ApiUrls.dynamicRefList, postParams);
			List<Dynamic> newDynamics = new ArrayList<Dynamic>();
			String dynamicJsons = null;
			try {
				// Records are taken only when handleResponseCode accepts the response. Otherwise
				// dynamicJsons stays null and the page is empty.
				if (SessionManager.getInstance().handleResponseCode(MyForwardDynamicActivity.this, jsonStr)) {
					JSONObject jObject = new JSONObject(jsonStr);
					dynamicJsons = jObject.getString("records");
				}
				if (StringUtil.isNotEmpty((Object) dynamicJsons)) {
					newDynamics = JsonParser.getInstance().parseDynamics(
							dynamicJsons);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Fewer than 10 rows ends paging; for example, 4 rows or a failed response sets
			// hasMore false. Only a pull-down sets it back to true.
			if (newDynamics.size() < pageSize) {
				hasMore = false;
			}
			// On a refresh, text failing isNotEmpty is not saved, so the old cache stays. On a
			// load-more, any non-null text is saved.
			if (refreshing) {// 第一次加载，或者刷新

				replace = true;
				fetched = newDynamics;
				if (StringUtil.isNotEmpty((Object) dynamicJsons)) {
					saveDynamicList(dynamicJsons);
				}
			} else {
				fetched = newDynamics;
				if (dynamicJsons != null) {
					saveDynamicList(dynamicJsons);
				}
			}
			return null;
		}

		/**
		 * 显示请求结果
		 */
		protected void showResult(Void result) {
			// Clearing waits until the result arrives, so the old rows stay on screen during the
			// request.
			if (replace) {
				dynamics.clear();
			}
			// After a deleted row the same page comes again; rows already held are skipped.
			for (Dynamic dynamic : fetched) {
				if (!dynamics.contains(dynamic)) {
					dynamics.add(dynamic);
				}
			}
			if (adapter == null) {
				adapter = new DynamicListAdapter(MyForwardDynamicActivity.this, dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Written under the same AppConstants keys MyDynamicActivity uses. For example, 14
			// rows stores page 2 and count 14.
			int pageNo = dynamics.size() / pageSize + 1;
			AppPrefs.saveLongValue(MyForwardDynamicActivity.this,
					AppConstants.LIST_PAGE_NO_KEY, pageNo);
			AppPrefs.saveLongValue(MyForwardDynamicActivity.this,
					AppConstants.LIST_COUNT_KEY, dynamics.size());

			// An empty list hides the list view and shows the no-data text, so a later pull needs
			// the list visible again.
			if (dynamics != null && dynamics.size() > 0) {
				errorView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
			} else {
				errorView.setText(R.string.load_no_data);
				errorView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
			}

			// Both pull states end whichever started the run, and hasMore from this page decides
			// whether more loading is offered.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMore);
			updateLastUpdatedTime();
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

	}
}
