/*
 * Shows the dynamics related to the logged-in user as a pull-to-refresh list. The list is first
 * filled from rows that DynamicDao cached under type 3. When a network is present, page 1 from the
 * server then replaces those rows. DynamicLoadTask fetches one page in the background, caches its
 * raw records, and then merges the page into the shared dynamics list on the main thread; the
 * refreshing flag set by the pull listeners picks page 1 with replacement or the next page with
 * appending. Results from detail screens and EventBus events patch single rows in place, and every
 * adapter created here wraps that same list.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.app.Activity;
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
 * 与我有关的动态
 * 
 * @ClassName: AtMyDynamicActivity
 */
public class AtMyDynamicActivity extends BaseActivity{

    private PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Starts true, so the load begun in onCreate asks for page 1 and replaces the cached rows
	 * shown before it.
	 */
	private boolean refreshing = true;	//是刷新还是加载更多
	/**
	 * Cleared when a page returns fewer than pageSize rows and set again only by a pull-down
	 * refresh; it is passed to setHasMoreData to stop further loading.
	 */
	private boolean hasMoreData = true;	//上拉
	private TextView errorText;		// 错误信息文字, 在错误或列表为空时显示
	
	private final int pageSize = 10;	//每页显示多少条数据
	private DynamicListAdapter adapter = null;
	/**
	 * Backing list of the adapter; it is cleared and refilled but never reassigned, so the adapter
	 * keeps seeing the same object.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();	//用来放存入数据库的数据
	/**
	 * Holds the DAO rows read at start or on an offline refresh, and is replaced by the rows built
	 * in cacheDynamics.
	 */
	private List<NewDynamic> newDynamics = new ArrayList<NewDynamic>();		//用来存储数据的
	private ProgressBar progressBar;		//进度条
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_my_dynamic);
        initBackButton();
        EventBus.getDefault().register(this);
        initViews();
        //打开界面时先显示上次收到的数据
		newDynamics = DynamicDao.getInstance(this)
				.getByTypeAndUser(3, userId);
		// Each cached row stores one record's whole JSON text, written by cacheDynamics, and is
		// parsed back into a Dynamic so the list shows something before the network answers.
		if (newDynamics != null && newDynamics.size() > 0) {
			for (int i = 0; i < newDynamics.size(); i++) {
				String dynJson = newDynamics.get(i).getDynJson();
				Dynamic dynamic = JsonParser.getInstance().parseDynamic(dynJson);
				dynamics.add(dynamic);
			}
			if (adapter == null) {
				adapter = new DynamicListAdapter(AtMyDynamicActivity.this, dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
        // Without a network the cached rows stay as the whole list and no task runs; only the
        // progress bar shown by initViews is hidden.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {	//有网络的情况
			DynamicLoadTask loadTask = new DynamicLoadTask();
			loadTask.execute();
		} else {	//没有网络的情况
			progressBar.setVisibility(View.GONE);		//隐藏进度条
		}
        setRefreshListener();
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Each load creates a fresh instance, since an AsyncTask can execute only once. fetchDynamics
	 * leaves the page in loaded on the worker thread, and showDynamics reads it on the main
	 * thread.
	 */
	public class DynamicLoadTask extends AsyncTask<Void, Void, Void>{
		private List<Dynamic> loaded;
		/**
		 * Set only when the task ran as a refresh, telling showDynamics to clear the list before
		 * merging.
		 */
		private boolean replaceList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return fetchDynamics(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showDynamics(result);
		}
		
		/**
		 * Runs off the main thread. It fetches the page for dynamics and caches the raw records but
		 * touches no views.
		 */
		protected Void fetchDynamics(Void... params){
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("loginUserId", String.valueOf(UserCache.getUser(AtMyDynamicActivity.this).getUserId())));
			if (refreshing) {
				nameValuePairs.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// Next page from the rows already held: with 23 rows, 23 / 10 + 1 asks for page 3.
				nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(dynamics.size()/pageSize+1)));
			}
			String responseStr = ApiClient.postRequest(ApiUrls.dynamicAtMyList, nameValuePairs);
			List<Dynamic> dynamicList = new ArrayList<Dynamic>();
			JSONObject jsonObject;
			String records = null;
			try {
				// records stays null when handleResponseCode rejects the response, which leaves
				// dynamicList empty and skips caching.
				if (SessionManager.getInstance().handleResponseCode(AtMyDynamicActivity.this, responseStr)) {
					jsonObject = new JSONObject(responseStr);
					records = jsonObject.getString("records");
				}
				if (StringUtil.isNotEmpty((Object) records)) {
					dynamicList = JsonParser.getInstance().parseDynamics(records);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A short page, including an empty or failed one, ends further loading: 7 rows against
			// a pageSize of 10 clears hasMoreData.
			if (dynamicList.size() < pageSize) {
				hasMoreData = false;
			}
			// Both branches hand the page over and cache the raw records; only a refresh marks the
			// list for replacement, and cacheDynamics reads refreshing again for its save.
			if (refreshing) {
				replaceList = true;
				loaded = dynamicList;
				if (StringUtil.isNotEmpty((Object) records)) {
					cacheDynamics(records);
				}
			} else {
				loaded = dynamicList;
				if (StringUtil.isNotEmpty((Object) records)) {
					cacheDynamics(records);
				}
			}
			return null;
		}
		
		protected void showDynamics(Void result){
			// A refresh clears the cached or older rows only here, once the new page has arrived,
			// so the list is never empty while waiting.
			if (replaceList) {
				dynamics.clear();
			}
			// After a deleted row the same page comes again; rows already held are skipped.
			for (Dynamic dynamic : loaded) {
				if (!dynamics.contains(dynamic)) {
					dynamics.add(dynamic);
				}
			}
			errorText.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new DynamicListAdapter(AtMyDynamicActivity.this, dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Stores the next page number and the row count: 20 rows give 20 / 10 + 1 = 3.
			int pageNo = dynamics.size() / pageSize + 1; // 加1得到下一页值
			AppPrefs.saveLongValue(AtMyDynamicActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
			AppPrefs.saveLongValue(AtMyDynamicActivity.this, AppConstants.LIST_COUNT_KEY, dynamics.size());
			
			// Both indicators are ended because the same task serves pull-down refreshes and
			// loading more.
			refreshListView.onPullDownRefreshComplete();	// 结束刷新
			refreshListView.onPullUpRefreshComplete();	// 结束加载
			
			refreshListView.setHasMoreData(hasMoreData);		//设置是否加载到底
			updateLastUpdateTime();
			progressBar.setVisibility(View.GONE);		//隐藏进度条
			super.onPostExecute(result);
		}
	}
	
	//接收界面发过来的EventBus
    public void onEventMainThread(Dynamic bean){
    	// EventBus calls this on the main thread for each posted Dynamic while the activity is
    	// registered, from onCreate until onDestroy. The row is found by Dynamic equality, and a
    	// bean not in the list is dropped.
    	Logger.logInfo("onEventMainThread", " ------"+bean.getReplyNum());
		int index = dynamics.indexOf(bean);
		if (index < 0) {
			return;
		}
		dynamics.set(index, bean);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		errorText = (TextView) findViewById(R.id.at_dynamic_tv_error);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
        progressBar = (ProgressBar) findViewById(R.id.at_dynamic_top_progress);
        // Visible from the start, and hidden once the first load finishes or no network is found.
        progressBar.setVisibility(View.VISIBLE);
        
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
				// A pull-down restarts from page 1 and allows more pages again.
				refreshing = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyDynamicActivity.this)) {
					DynamicLoadTask loadTask = new DynamicLoadTask();
					loadTask.execute();
				} else {
					// An offline refresh rebuilds the list from the DAO cache the same way
					// onCreate does, and shows load_no_data when nothing is cached.
					newDynamics.clear();
					dynamics.clear();
					newDynamics = DynamicDao.getInstance(AtMyDynamicActivity.this)
							.getByTypeAndUser(3, userId);
					if (newDynamics != null && newDynamics.size() > 0) {
						for (int i = 0; i < newDynamics.size(); i++) {
							String dynJson = newDynamics.get(i).getDynJson();
							Dynamic dynamic = new Dynamic();
							dynamic = JsonParser.getInstance().parseDynamic(dynJson);
							dynamics.add(dynamic);
						}
						if (adapter == null) {
							adapter = new DynamicListAdapter(AtMyDynamicActivity.this, dynamics);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						errorText.setText(R.string.load_no_data);
						errorText.setVisibility(View.VISIBLE);
					}
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads the page after the rows held; with no network, both indicators are ended
				// and the list is unchanged.
				refreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(AtMyDynamicActivity.this)) {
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
			// Codes 1 and 2 carry the changed Dynamic back in the bean extra: its row, matched by
			// dynId, is replaced, and removed when isDelete is true. Other codes with RESULT_OK
			// are reposted as a DialogEvent, and other result codes leave the list alone.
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
	 * 刷新列表时更新最后刷新时间
	 */
	private void updateLastUpdateTime() {
		// The label is month-day and 24-hour time, formatted in the default locale and time zone.
		String text = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(text);
	}
	
	/**
	 * 保存动态
	 * @param records
	 */
	private void cacheDynamics(String records) {
		// Runs on the worker thread inside fetchDynamics. Each record is stored with its dynId,
		// its type and its whole JSON text, which onCreate and an offline refresh parse back into
		// a Dynamic.
		try {
			JSONArray jsonArray=new JSONArray(records);
			newDynamics = new ArrayList<NewDynamic>();
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NewDynamic dynamic = new NewDynamic();
				dynamic.setDynId(jsonObject.getInt("dynId"));
				dynamic.setDynJson(jsonObject.toString());
				dynamic.setType(jsonObject.getInt("type"));
				newDynamics.add(dynamic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Rows are saved under type 3 for this user, the same key they are read back by, and
		// refreshing is passed as the final flag.
		if (refreshing) {
			DynamicDao.getInstance(this).saveAll(newDynamics, 3, userId, true);
		} else {
			DynamicDao.getInstance(this).saveAll(newDynamics, 3, userId, false);
		}
	}

}
