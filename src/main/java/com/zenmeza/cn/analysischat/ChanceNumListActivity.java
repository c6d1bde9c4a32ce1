/*
 * Shows a paged list of Business entries for the user, date range and flags that
 * ChanceRecordListActivity.initRefresh reads from the launching Intent, reusing its
 * pull-to-refresh setup. Each pull calls loadData, which starts a ChanceNumListTask to fetch one
 * page off the main thread. On the main thread, the task parses totalCount and the records, then
 * replaces or appends to businesses, updates the adapter and title, and stores the page number and
 * count. Tapping a row opens a detail screen with that Business and its position.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmeza.cn.activity.business.NewBussinessManageDetailActivity;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机数量 列表页面
 */
public class ChanceNumListActivity extends ChanceRecordListActivity {

	/**
	 * Set as a side effect of parseBusinesses before the title is rebuilt; it stays 0 until a
	 * response parses.
	 */
	int totalCount = 0;
	List<Business> businesses = new ArrayList<Business>();
	BusinessListAdapter businessAdapter;
	
	@Override
	public void loadData() {
		ChanceNumListTask edTask = new ChanceNumListTask();
		// A refresh always requests page "1"; otherwise the page is size / pageSize + 1, so 20
		// loaded items with pageSize 10 request page 3. The argument order must match the six
		// params read in doInBackground.
		edTask.execute(chanceUserId, chanceStartDate, chanceEndDate, chanceContainChild, isFollow, isRefresh? "1" : ((businesses.size() / pageSize) + 1) + "");
	}

	@Override
	public void setupViews() {
		
		setTitleText("商机列表(0)");
		
		// listView is already assigned here because onCreate runs initRefresh before setupViews.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Business bean = (Business) ((ListView) parent).getItemAtPosition(position);
				Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}
	
	public class ChanceNumListTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return ApiRequests.queryChanceStatistics(params[0], params[1], params[2], params[3], params[4], params[5]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (SessionManager.getInstance().handleResponseCode(context, result)) {
				try {
					List<Business> bs = parseBusinesses(result);
					if(bs != null){
						// Only a page shorter than pageSize ends paging, so a final page of
						// exactly 10 leaves hasMoreData true.
						if(bs.size()<pageSize){
							hasMoreData = false;
						}
						if(isRefresh){
							businesses.clear();
						}
						businesses.addAll(bs);
						// The adapter is created once and wraps the same businesses list, so later
						// pages only need a notify.
						if(businessAdapter == null){
							businessAdapter = new BusinessListAdapter(ChanceNumListActivity.this, businesses);
							listView.setAdapter(businessAdapter);
						}else{
							businessAdapter.notifyDataSetChanged();
						}
					}
					setTitleText("商机列表(" + totalCount + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This runs even when parsing throws; after a refresh pageNo is 1, and with 25
					// items appended it is 25 / 10 + 1 = 3.
					int pageNo = (isRefresh ? 0 : businesses.size()) / pageSize + 1;
					AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, businesses.size());
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMoreData);
					}
				}
			} else if (mPullRefreshListView != null) {
				// A rejected response only stops the indicators; hasMoreData is not pushed to the
				// control.
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
			}
		}
	}
	
	private List<Business> parseBusinesses(String result_str) throws JSONException {
		JSONObject result = new JSONObject(result_str);
		// A missing key throws JSONException, which onPostExecute catches, leaving the list and
		// title as they were.
		this.totalCount = result.getInt("totalCount");
		JSONArray jsonArray = result.getJSONArray("records");
		return JsonParser.getInstance().parseBusinesses(jsonArray);
	}
	
}
