/*
 * Lists Dynamic records for the filters passed in the launching Intent, paging through them with
 * pull-to-refresh. initRefresh copies the extras into the chance* fields, enables pull-down
 * refresh and scroll loading, registers a listener that routes both directions to loadData, and
 * then requests an initial refresh. ChanceRecordListTask fetches a page in the background, and its
 * result updates the shared dynamics list, the adapter, the title and the stored page number and
 * count. ChanceNumListActivity extends this class, reusing the chance* fields and initRefresh
 * while overriding loadData and setupViews.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机记录列表页面
 */
public class ChanceRecordListActivity extends DrillBaseActivity {
	public List<Dynamic> dynamics = new ArrayList<Dynamic>();
	DynamicListAdapter adapter = null;
	
	/**
	 * These are filled only in initRefresh; a missing extra leaves the field null, and it is
	 * passed as-is to the request.
	 */
	String chanceUserId;
	String chanceStartDate;
	String chanceEndDate;
	String chanceContainChild;
	String isFollow;
	
	@Override
	public void setupViews() {
		setTitleText("商机记录列表");
	}
	
	@Override
	public void initRefresh() {
		// This replaces the base initRefresh without calling super, so the base userId, startDate
		// and related fields stay unset here.
		Intent intent = getIntent();
		chanceUserId = intent.getStringExtra("userId");
		chanceStartDate = intent.getStringExtra("startDate");
		chanceEndDate = intent.getStringExtra("endDate");
		chanceContainChild = intent.getStringExtra("isContainChild");
		isFollow = intent.getStringExtra("isFollow");

		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);

		listView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting both flags before loading makes the result replace the list and
				// re-enables paging after an earlier short page.
				isRefresh = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(ChanceRecordListActivity.this)) {
					loadData();
				} else {
					// Without a network connection, the list is hidden in favour of the error text
					// and the pull-down indicator is ended.
					mTvOrderAgreementHint.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					mPullRefreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up appends the next page and leaves hasMoreData as it was.
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(ChanceRecordListActivity.this)) {
					loadData();
				} else {
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		
		// The listener above is registered before this call, so the refresh it starts reaches
		// loadData.
		mPullRefreshListView.doPullRefreshing(true, 500);
	}
	
	@Override
	public void loadData() {
		ChanceRecordListTask edTask = new ChanceRecordListTask();
		// Pull-down always asks for page "1"; a pull-up with 30 dynamics loaded asks for page 4.
		edTask.execute(chanceUserId, chanceStartDate, chanceEndDate, chanceContainChild, isFollow, isRefresh? "1" : ((dynamics.size() / pageSize) + 1) + "");
	}
	
	public class ChanceRecordListTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return ApiRequests.queryChanceRecordStatistics(params[0], params[1], params[2], params[3], params[4], params[5]);
		}

		@Override
		protected void onPostExecute(String result_str) {
			super.onPostExecute(result_str);
			if (SessionManager.getInstance().handleResponseCode(ChanceRecordListActivity.this, result_str)) {
				try {
					// Any JSONException here is swallowed by the empty catch, but the finally
					// block still saves the page state and ends the indicators.
					JSONObject result = new JSONObject(result_str);
					// This response uses the key "totalCounts"; if it is absent, the throw skips
					// both the list update and the title.
					int totalCounts = result.getInt("totalCounts");
					
					// An empty records string leaves ds as an empty list, which counts as a short
					// page, so hasMoreData becomes false and a refresh clears the list.
					String tmp = result.getString("records");
					List<Dynamic> ds = new ArrayList<Dynamic>();
					if(StringUtil.isNotEmpty((Object) tmp)){
						ds = JsonParser.getInstance().parseDynamics(tmp);
					}
					
					if(ds != null){
						if(ds.size() < pageSize){
							hasMoreData = false;
						}
						if(isRefresh){
							dynamics.clear();
						}
						dynamics.addAll(ds);
						
						if(adapter == null){
							adapter = new DynamicListAdapter(ChanceRecordListActivity.this, dynamics);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
					setTitleText("商机记录列表(" + totalCounts + ")");
				} catch (JSONException e) {
				} finally {
					// After a refresh the stored page is 1; after appending to reach 14 items it
					// is 14 / 10 + 1 = 2.
					int pageNo = (isRefresh ? 0 : dynamics.size()) / pageSize + 1;
					AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, dynamics.size());
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMoreData);
					}
				}
			} else if (mPullRefreshListView != null) {
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
			}
		}
	}
}
