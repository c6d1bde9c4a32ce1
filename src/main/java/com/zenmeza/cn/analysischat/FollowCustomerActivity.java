/*
 * Shows customers matching the filters that DrillBaseActivity.initRefresh reads, loading pages
 * through FollowCustomerTask and opening a customer's detail screen on tap. The task fetches one
 * page by user, dates, child flag and page number. On the main thread it parses totalCount and
 * records into customers, then refreshes the adapter and title and stores the page number and
 * count in preferences. Pull-down replaces the list and pull-up appends to it.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.zenmeza.cn.activity.custom.NewCustomManagerDetailActivity;
import com.zenmeza.cn.adapter.CustomerListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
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
 * 客户数量 列表页面
 */
public class FollowCustomerActivity extends DrillBaseActivity {
	
	public List<Custom> customers = new ArrayList<Custom>();
	CustomerListAdapter adapter = null;
	
	@Override
	public void setupViews() {
		
		setTitleText("客户列表");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A non-empty customers list implies the adapter exists, since both are set in the
				// same result block.
				if (customers != null  &&  customers.size() > 0) {
					// The item is taken from the adapter by the clicked position rather than from
					// the parent view.
					Custom bean = (Custom) adapter.getItem(position);
					Intent intent = new Intent(FollowCustomerActivity.this, NewCustomManagerDetailActivity.class);
					intent.putExtra("bean", bean);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void loadData() {
		FollowCustomerTask edTask = new FollowCustomerTask();
		// Five arguments without isFollow; with 10 customers loaded, a pull-up requests page 2.
		edTask.execute(userId, startDate, endDate, isContainChild, isRefresh? "1" : ((customers.size() / pageSize) + 1) + "");
	}
	
	public class FollowCustomerTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return ApiRequests.queryCustomerNumList(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (SessionManager.getInstance().handleResponseCode(FollowCustomerActivity.this, result)) {
				try {
					JSONObject object = new JSONObject(result);
					// A missing key throws here, skipping the list and title update while the
					// finally block still runs.
					int totalCount = object.getInt("totalCount");
					JSONArray jsonArray = object.getJSONArray("records");
					List<Custom> cs = JsonParser.getInstance().parseCustoms(jsonArray);
					
					if(cs != null){
						// A page shorter than pageSize ends paging, so returning 4 of 10 disables
						// scroll loading.
						if(cs.size()<pageSize){
							hasMoreData = false;
						}
						if(isRefresh){
							customers.clear();
						}
						customers.addAll(cs);
						
						// The adapter is created once around customers, so later pages only notify
						// it.
						if(adapter == null){
							adapter = new CustomerListAdapter(context, customers);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
					setTitleText("客户列表(" + totalCount + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Not refreshing with 17 customers stores page 17 / 10 + 1 = 2; a refresh
					// stores 1.
					int pageNo = (isRefresh ? 0 : customers.size()) / pageSize + 1;
					AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, customers.size());
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMoreData);
					}
				}
			} else if (mPullRefreshListView != null) {
				// A rejected response only ends the indicators and leaves hasMoreData unchanged.
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
			}
		}
	}

}
