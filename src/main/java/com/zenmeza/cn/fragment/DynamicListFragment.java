/*
 * Shows a paged list of Dynamic items for the sub-type getSubType returns, 0 here and overridden
 * by subclasses. onCreateView reuses a cached root view, binds the pull-to-refresh listeners and
 * calls loadDynamics. loadDynamics fills the shared dynamics list from DynamicDao in the
 * background and, when the network is up, calls loadInitialData to maybe start a refresh. Each
 * pull runs LoadDynamicsTask, which posts to ApiUrls.dynamicList, caches the records and merges
 * them into dynamics on the main thread. refreshFromStart, hasMoreData and lastNum are shared by
 * the listeners, the task, saveDynamics and RefreshTimer.
 */
package com.zenmeza.cn.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.DynamicDao;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.NewDynamic;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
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
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

@SuppressWarnings("deprecation")
public class DynamicListFragment extends BaseFragment {
	private View rootView;
	/**
	 * True for a pull-down and false for a pull-up; read by LoadDynamicsTask and saveDynamics, and
	 * reset to true in onDestroyView.
	 */
	public boolean refreshFromStart = true;

	/**
	 * Cleared when a page comes back shorter than pageSize, set again on each pull-down, and
	 * passed to setHasMoreData after each load.
	 */
	public boolean hasMoreData = true;
	public PullToRefreshListView refreshListView;
	public String currentUserId;
	TextView noticeView;
	TextView errorView;
	private ListView listView;
	public final int pageSize = 10;
	public DynamicListAdapter dynamicAdapter = null;
	/**
	 * Every adapter here wraps this same list, so notifyDataSetChanged shows its changes; it is
	 * modified only in main-thread callbacks.
	 */
	public List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/**
	 * Count of new items from the server's lastNum field, shown by showNewCount and reset to 0
	 * when RefreshTimer finishes.
	 */
	int lastNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	EventBus.getDefault().register(this);
	}
	
	
	public void onEventMainThread(StageStatistic event){
		Logger.logInfo("onEventMainThread", " ------" + event.getAmount());
		// Counts 26 and 27 both start the same pull refresh; any other count is ignored.
		if (26 == event.getCount()) {
			refreshListView.doPullRefreshing(true,500);
		} else if (27 == event.getCount()) {
			refreshListView.doPullRefreshing(true,500);
		}
	}
	public void onEventMainThread(Dynamic dynamic){
		Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
		

		// Matching uses Dynamic.equals; when no entry matches, the list is unchanged but the
		// adapter is still notified.
		if (dynamics.contains(dynamic)) {
			dynamics.set(dynamics.indexOf(dynamic), dynamic);
		}
		if (dynamicAdapter != null) {
			dynamicAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once and kept, so later calls re-bind the same views and run
		// loadDynamics again, which clears the list.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.dynimac_main_fragment, null);
		}
		currentUserId = UserCache.getUser(mContext).getUserId();
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initViews();
		bindRefresh();
		
		
		return rootView;
	}

	private void initViews() {
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pulltorefresh);
		noticeView = (TextView) rootView.findViewById(R.id.dynamic_main_notice_tv);
		errorView =  (TextView) rootView.findViewById(R.id.tv_error);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
	}
	
	public int getSubType() {
		return 0;
	}

	private void bindRefresh() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshFromStart = true;
				hasMoreData = true;
                errorView.setVisibility(View.GONE);
				updateLastRefreshTime();
				// Without network, both completion calls stop the refresh indicator, since no task
				// will.
				if (NetworkUtil.getInstance().checkNetworkOrToast(mContext)) {
					new LoadDynamicsTask().execute(getSubType() + "");
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshFromStart = false;
				errorView.setVisibility(View.GONE);
				if (NetworkUtil.getInstance().checkNetworkOrToast(mContext)) {
					new LoadDynamicsTask().execute(getSubType() + "");
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		loadDynamics();
	}

	/**
	 * Clears the list, then loads cached items for type 1, this user and the sub-type in the
	 * background, parsing each stored dynJson. A new adapter is set only when the cache gave
	 * items, and an empty result shows the error view. The network check and loadInitialData run
	 * right after the cache task starts, without waiting for it.
	 */
	public void loadDynamics() {
		dynamics.clear();
		new AsyncTask<Void, Void, Void>() {
			List<NewDynamic> newDynamics;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Logger.logError(TAG, System.currentTimeMillis() + " onPreExecute");
			}

			@Override
			protected Void doInBackground(Void... params) {
				newDynamics = DynamicDao.getInstance(mContext).getByTypeSubTypeAndUser(1, currentUserId, getSubType());
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (newDynamics != null && newDynamics.size() > 0) {
					for (int i = 0; i < newDynamics.size(); i++) {
						String dynJson = newDynamics.get(i).getDynJson();
						Dynamic dynamic = JsonParser.getInstance().parseDynamic(dynJson);
						dynamics.add(dynamic);
					}
					dynamicAdapter = new DynamicListAdapter(getActivity(), dynamics);
					listView.setAdapter(dynamicAdapter);
				}

				if (dynamics != null && dynamics.size() == 0) {
					errorView.setVisibility(View.VISIBLE);
				}

				Logger.logError(TAG, System.currentTimeMillis() + " onPostExecute");
			}
		}.execute();

		if(NetworkUtil.getInstance().checkNetworkOrToast(mContext)){
			loadInitialData();
		}

	}

	/**
	 * Expects arguments to be set. Bundle.getInt returns 0 for a missing dynUpdateFlag, so only an
	 * explicit 1 starts a refresh.
	 */
	public void loadInitialData() {
		Logger.logError(TAG, getArguments().getInt("dynUpdateFlag")+"");
		if (1 == getArguments().getInt("dynUpdateFlag")) {
			refreshListView.doPullRefreshing(true, 500);
		}
	}

	/**
	 * Each run is a new instance: onPreExecute takes the first listed item's createTime as
	 * lastDate, and an empty list or a missing time sends the current time as yyyy-MM-dd HH:mm:ss
	 * instead.
	 */
	public class LoadDynamicsTask extends AsyncTask<String, Void, Void> {
		String lastCreateTime = "";
		List<Dynamic> fetched;
		boolean fromStart;

		@Override
		protected Void doInBackground(String... params) {
			try {
				List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
				reqParams.add(new BasicNameValuePair("userId",
						UserCache.getUser(mContext).getUserId()
								+ ""));
				reqParams.add(new BasicNameValuePair("lastDate",
						TextUtils.isEmpty(lastCreateTime) ? DateUtils.formatTime(
								System.currentTimeMillis(),
								"yyyy-MM-dd HH:mm:ss") : lastCreateTime));
				// A pull-down always asks for page 1; a pull-up asks for size / pageSize + 1, so
				// 20 loaded items give page 3.
				if (refreshFromStart) {
					reqParams.add(new BasicNameValuePair("pageNo", "1"));
				} else {
					reqParams.add(new BasicNameValuePair("pageNo", (dynamics
							.size() / pageSize + 1) + ""));
				}
				
				reqParams.add(new BasicNameValuePair("subType", params[0]));
				
				System.out.println("动态传参数 time---"+lastCreateTime+"subType---"+params[0]);

				String result = ApiClient.postRequest(ApiUrls.dynamicList, reqParams);
				String records = null;
				List<Dynamic> dynamicsFromServer = new ArrayList<Dynamic>();
				boolean isSuccess = SessionManager.getInstance()
						.handleResponseCode(mContext, result);
				// If the code check fails, records stays null, the page counts as empty and
				// hasMoreData goes false. A parse error jumps to the catch with fetched still
				// null, so onPostExecute leaves the list as is but still ends the refresh.
				if (isSuccess) {
					JSONObject jsonObject = new JSONObject(result);
					records = jsonObject.getString("records");
					lastNum = jsonObject.getInt("lastNum");
				}

				if (StringUtil.isNotEmpty(records)) {
					dynamicsFromServer = JsonParser.getInstance()
							.parseDynamics(records);
				}
				
				if(dynamicsFromServer.size() < pageSize){
					hasMoreData=false;
				}

				// A refresh from the start clears the list even when the server returns nothing,
				// but rewrites the cache only when records came back.
				// The list itself changes in onPostExecute: its adapter may only see changes on the main thread.
				fetched = dynamicsFromServer;
				// Copied so onPostExecute clears the list according to the request that was
				// actually sent.
				fromStart = refreshFromStart;
				if (refreshFromStart) {
					if (dynamicsFromServer.size() > 0) {
						if (StringUtil.isNotEmpty(records)) {
							saveDynamics(records);
						}
					}
				} else {
					saveDynamics(records);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (dynamics != null && dynamics.size() > 0) {
					Dynamic dynamic = dynamics.get(0);
					if(dynamic != null){
						lastCreateTime = dynamics.get(0).getCreateTime() == null ? ""
								: dynamics.get(0).getCreateTime();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			try {
				if (fetched != null) {
					if (fromStart) {
						dynamics.clear();
					}
					dynamics.addAll(fetched);
				}
				if (dynamicAdapter == null) {
					dynamicAdapter = new DynamicListAdapter(getActivity(), dynamics);
					listView.setAdapter(dynamicAdapter);
				} else {
					dynamicAdapter.notifyDataSetChanged();
				}

				errorView.setVisibility(View.GONE);

				if (refreshFromStart) {
					showNewCount(lastNum);
				}

				// Stores the next page number and the count, e.g. 30 items store page 4 and count
				// 30.
				int pageNo = (dynamics.size() / pageSize + 1);
				AppPrefs.saveLongValue(mContext,
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(mContext,
						AppConstants.LIST_COUNT_KEY, dynamics.size());
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateLastRefreshTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		String label = format.format(new Date(System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(label);
	}

	/**
	 * Runs two seconds with one-second ticks that do nothing, so the notice from showNewCount
	 * stays up that long; on finish it hides the notice and resets lastNum.
	 */
	private class RefreshTimer extends CountDownTimer {
		public RefreshTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			lastNum = 0;
			noticeView.setVisibility(View.GONE);
		}
	}

	private void showNewCount(int num) {
		RefreshTimer timer = new RefreshTimer(2000, 1000);
		noticeView.setVisibility(View.VISIBLE);
		if (num > 0) {
			noticeView.setText("已获取最近" + num + "条信息");
		} else {
			noticeView.setText("目前已经是最新的数据");
		}
		timer.start();
	}

	/**
	 * Builds a NewDynamic per record from its dynId, type and whole JSON text; a record missing
	 * dynId or type throws, and the catch then saves nothing. Rows go to type 1, this user and the
	 * sub-type, with the flag argument following refreshFromStart; a null or empty string yields
	 * an empty list.
	 */
	private void saveDynamics(String dynamicsStr) {
		try {
			JSONArray jsonArray = null;
			if (StringUtil.isNotEmpty(dynamicsStr)) {
				jsonArray = new JSONArray(dynamicsStr);
			}
			ArrayList<NewDynamic> saveList = new ArrayList<NewDynamic>();
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = jsonArray.getJSONObject(i);
					NewDynamic newDynamic = new NewDynamic();
					newDynamic.setDynId(job.getInt("dynId"));
					newDynamic.setDynJson(job.toString());
					newDynamic.setType(job.getInt("type"));
					saveList.add(newDynamic);
				}
			}
			if (refreshFromStart) {
				DynamicDao.getInstance(mContext)
						.saveAllWithSubType(saveList, 1, currentUserId, true, getSubType());
			} else {
				DynamicDao.getInstance(mContext)
						.saveAllWithSubType(saveList, 1, currentUserId, false, getSubType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets so a rebuilt view's first load counts as from the start.
		refreshFromStart = true;
	}


}
