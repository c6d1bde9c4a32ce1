/*
 * Shows the dynamics that the create-list endpoint returns for the cached user in a
 * pull-to-refresh list, first from the local cache (type 2 rows for the inherited userId), then
 * from the server one page at a time. onCreate fills dynamics from the cached JSON and starts
 * LoadDynamicTask. Pull-down reruns the task for page 1 and replaces the list; scroll-load asks
 * for the next page and appends. The task reads the shared refreshing, hasMore and dynamics fields
 * on the background thread, writes the raw page back to the cache through saveDynamicList, and
 * merges the page into the list on the main thread. Results from screens opened with request codes
 * 1 and 2 patch or remove rows in place.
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
 * 我的创建
 */
public class MyDynamicActivity extends BaseActivity {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private TextView errorView;
	private ProgressBar progressBar;

	/**
	 * True for the first load and for pull-down: the task asks for page 1, replaces the list and
	 * passes true to the cache save. False for scroll-load. It is read on the background thread,
	 * so it must be set before a task starts.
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
	 * Created by whichever path first has rows. While it is null, the list has no adapter.
	 */
	private DynamicListAdapter adapter = null;
	/**
	 * The same list object is handed to the adapter, so it is changed in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/**
	 * Cache rows read from DynamicDao at start and on an offline refresh; saveDynamicList rebuilds
	 * this list from each fetched page.
	 */
	private List<NewDynamic> newDynamics = new ArrayList<NewDynamic>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		initBackButton();
		initViews();
		// 检测本地数据库
		newDynamics = DynamicDao.getInstance(this).getByTypeAndUser(2, userId);
		// The list and adapter are set up only when the cache has rows. Otherwise the adapter
		// stays null until the first task result.
		if(newDynamics!=null&&newDynamics.size()>0){
		for (int i = 0; i < newDynamics.size(); i++) {
			String dynJson = newDynamics.get(i).getDynJson();
			Dynamic d = new Dynamic();
			d = JsonParser.getInstance().parseDynamic(dynJson);
             
			dynamics.add(d);
		}
		
		if (adapter == null) {
			adapter = new DynamicListAdapter(MyDynamicActivity.this, dynamics);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		}
		// Offline at start, no request is made and only the progress bar is hidden, so any cached
		// rows stay on screen.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new LoadDynamicTask().execute();
		} else {
			progressBar.setVisibility(View.GONE);
		}
		initRefreshListener();
	}

	private void initViews() {
		errorView = (TextView) findViewById(R.id.my_dynamic_tv_error);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		progressBar = (ProgressBar) findViewById(R.id.my_dynamic_top_progress);
		progressBar.setVisibility(View.VISIBLE);

		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
	}

	private void initRefreshListener() {
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-down resets paging: the next run asks for page 1, and hasMore is
						// worked out again from that page.
						refreshing = true;
						hasMore = true;
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								MyDynamicActivity.this)) {
							new LoadDynamicTask().execute();
						} else {
							// Offline refresh rebuilds the list from the cache. With no cached
							// rows, the no-data text is shown above the list, which stays for a retry.
							newDynamics.clear();
							dynamics.clear();
							newDynamics = DynamicDao.getInstance(MyDynamicActivity.this).getByTypeAndUser(2, userId);
							if(newDynamics!=null&&newDynamics.size()>0){
							for (int i = 0; i < newDynamics.size(); i++) {
								String dynJson = newDynamics.get(i).getDynJson();
								Dynamic d = new Dynamic();
								d = JsonParser.getInstance().parseDynamic(dynJson);
					             
								dynamics.add(d);
							}
							
							if (adapter == null) {
								adapter = new DynamicListAdapter(MyDynamicActivity.this, dynamics);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							}else{
						          errorView.setText(R.string.load_no_data);
								  errorView.setVisibility(View.VISIBLE);
							}
							// No task runs on this path, so both pull states are ended here.
							refreshListView.onPullUpRefreshComplete();
							refreshListView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Scroll-load appends: with refreshing false, the task asks for the page
						// after the rows already held and keeps the existing rows.
						refreshing = false;
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								MyDynamicActivity.this)) {
							new LoadDynamicTask().execute();
						} else {
							// Offline, only the pull is ended; the rows already shown remain.
							refreshListView.onPullDownRefreshComplete();
							refreshListView.onPullUpRefreshComplete();
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Codes 1 and 2 return the edited Dynamic as the "bean" extra;
		// any other code is posted on EventBus as a DialogEvent.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 || requestCode == 2) {
				Dynamic bean = (Dynamic) data.getSerializableExtra("bean");
				if (bean != null) {
					// Rows match on dynId with equals, not on object identity. The first match is
					// replaced and the loop stops.
					for (int i = 0; i < dynamics.size(); i++) {
						if (dynamics.get(i).getDynId().equals(bean.getDynId())) {
							dynamics.set(i, bean);
							break;
						}
					}
					// 删除的数据
					boolean isDelete = data.getBooleanExtra("isDelete", false);
					// Deletion runs after the replacement and searches again by dynId, so the
					// replaced row is the one removed.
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
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateLastUpdatedTime() {
		// Month-day hour:minute in the default locale, written each time a task finishes.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String lastUpdatedLabel = sdf.format(new Date(System
				.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(lastUpdatedLabel);
	}

	// 保存用户缓存
	private void saveDynamicList(String dynamicJsons) {
		// Called on the task's background thread. Each array element is stored whole as JSON,
		// together with its dynId and type ints. If an element fails, the rows parsed before it
		// are still saved. If the text is not an array, the list is not rebuilt and its previous
		// contents go to saveAll.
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
		// The DAO receives type 2 and userId whatever type each row carries; the last argument
		// mirrors refreshing.
		if(refreshing){
			DynamicDao.getInstance(this).saveAll(newDynamics,2,userId,true);
		}else{
			DynamicDao.getInstance(this).saveAll(newDynamics,2,userId,false);
		}
	}

	/**
	 * fetchInBackground builds the request, parses and caches the page, and leaves it in loaded
	 * and replace. showResult then merges it into dynamics and updates the views on the main
	 * thread.
	 */
	public class LoadDynamicTask extends AsyncTask<Void, Void, Void> {
		private List<Dynamic> loaded = new ArrayList<Dynamic>();
		/**
		 * Copied from refreshing once the fetch is done, so showResult applies the mode of this
		 * run.
		 */
		private boolean replace;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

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
			// The id sent here comes from UserCache, while cache reads and writes use the
			// inherited userId field.
			postParams.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(MyDynamicActivity.this).getUserId())));
			if (refreshing) {// 第一次加载，或者刷新
                postParams.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// The next page follows from the rows held. 20 rows gives 20 / 10 + 1 = 3. 23 rows
				// also gives 3, so a part-filled page is fetched again and its known rows are
				// dropped in showResult.
				postParams.add(new BasicNameValuePair("pageNo", String.valueOf((dynamics.size() / pageSize) + 1)));
			}
			String jsonStr = ApiClient.postRequest(ApiUrls.dynamicMyCreateList, postParams);
			// This local list holds the parsed page and shadows the field of cache rows.
			List<Dynamic> newDynamics = new ArrayList<Dynamic>();
			String dynamicJsons = null;
			try {
				// Records are read only when handleResponseCode accepts the response. Otherwise
				// dynamicJsons stays null and the page is empty.
				if (SessionManager.getInstance().handleResponseCode(MyDynamicActivity.this, jsonStr)) {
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

			// A short page ends paging. For example, 7 rows sets hasMore false, and so does an
			// empty page from a rejected response or a JSON error. Only a pull-down sets it back
			// to true.
			if (newDynamics.size() < pageSize) {
				hasMore = false;
			}
			loaded = newDynamics;
			replace = refreshing;
			// A refresh caches only text that passes isNotEmpty, so a failed refresh leaves the
			// old cache in place. A load-more caches any non-null text.
			if (refreshing) {// 第一次加载，或者刷新

				if (StringUtil.isNotEmpty((Object) dynamicJsons)) {
					saveDynamicList(dynamicJsons);
				}
			} else {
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
			// Clearing happens only now, on the main thread, so the old rows stay visible while
			// the request runs.
			if (replace) {
				dynamics.clear();
			}
			// After a deleted row the same page comes again; rows already held are skipped.
			for (Dynamic dynamic : loaded) {
				if (!dynamics.contains(dynamic)) {
					dynamics.add(dynamic);
				}
			}
			if (adapter == null) {
				adapter = new DynamicListAdapter(MyDynamicActivity.this,
						dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Page number and count go under the AppConstants keys. For example, 25 rows stores
			// page 3 and count 25.
			int pageNo = dynamics.size() / pageSize + 1;
			AppPrefs.saveLongValue(MyDynamicActivity.this,
					AppConstants.LIST_PAGE_NO_KEY, pageNo);
			AppPrefs.saveLongValue(MyDynamicActivity.this,
					AppConstants.LIST_COUNT_KEY, dynamics.size());

			// With no rows the list view itself is hidden and the no-data text shown. The offline
			// refresh path leaves the list visible.
			if (dynamics != null && dynamics.size() > 0) {
				errorView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
			} else {
				errorView.setText(R.string.load_no_data);
				errorView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
			}

			// Both pull states are ended whichever one started the task, and setHasMoreData takes
			// the value this page set.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMore);
			updateLastUpdatedTime();
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

	}
}
