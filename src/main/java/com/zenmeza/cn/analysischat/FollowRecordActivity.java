/*
 * Pages through customer follow-up Dynamic records, keeping them in the inherited records list
 * shown by a DynamicListAdapter. loadData passes the base filters and a page number to
 * FollowRecordTask. The result is handled as in ChanceRecordListActivity: it reads totalCounts,
 * parses the records string only when it is not empty, replaces or appends, and updates the title.
 * It then saves the page and count and ends the refresh indicators. No item click handler is set.
 */
package com.zenmeza.cn.analysischat;

import android.os.AsyncTask;

import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户记录列表页面
 */
public class FollowRecordActivity extends DrillBaseActivity {
	
	public DynamicListAdapter adapter;
	
	@Override
	public void setupViews() {
		
		setTitleText("客户记录列表");
		
	}
	
	@Override
	public void loadData() {
		FollowRecordTask edTask = new FollowRecordTask();
		// With 20 records loaded, a pull-up requests page 3; a refresh requests "1".
		edTask.execute(userId, startDate, endDate, isContainChild, isRefresh? "1" : ((records.size() / pageSize) + 1) + "");
	}
	
	public class FollowRecordTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return ApiRequests.queryCustomerRecordList(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(String result_str) {
			super.onPostExecute(result_str);
			// Any JSONException raised below is swallowed by the empty catch, leaving the list and
			// title unchanged.
			if (SessionManager.getInstance().handleResponseCode(context, result_str)) {
				try {
					JSONObject result = new JSONObject(result_str);
					// This response uses the key "totalCounts", unlike the customer list's
					// "totalCount".
					int totalCounts = result.getInt("totalCounts");
					
					String tmp = result.getString("records");
					List<Dynamic> ds = new ArrayList<Dynamic>();
					// An empty string skips parsing, so ds stays empty, paging stops and a refresh
					// clears records.
					if(StringUtil.isNotEmpty((Object) tmp)){
						ds = JsonParser.getInstance().parseDynamics(tmp);
					}
					
					if(ds != null){
						if(ds.size() < pageSize){
							hasMoreData = false;
						}
						if(isRefresh){
							records.clear();
						}
						records.addAll(ds);
						
						if(adapter == null){
							adapter = new DynamicListAdapter(FollowRecordActivity.this, records);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
					setTitleText("客户记录列表(" + totalCounts + ")");
				} catch (JSONException e) {
				} finally {
					// After a refresh this stores 1; after appending to 23 records it stores 23 /
					// 10 + 1 = 3.
					int pageNo = (isRefresh ? 0 : records.size()) / pageSize + 1;
					AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, records.size());
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMoreData);
					}
				}
			} else if (mPullRefreshListView != null) {
				// When handleResponseCode rejects the response, only the indicators are stopped.
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
			}
		}
	}

}
