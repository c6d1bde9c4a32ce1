/*
 * Shows a paged list of attendance sign-in records for the chosen user and date range, and lets
 * the user open them on a map. loadData starts a SignLoadTask. The task asks the server for a page
 * whose number comes from how many records are already held. handleResponse then merges the page
 * into the shared signs list, puts the server's total in the title and saves paging state in
 * preferences. initRefresh makes the map button pass the loaded list to the map screen.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.NewSignInMapActivity;
import com.zenmeza.cn.adapter.AttendSignAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Attendsign;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到数量
 */
public class SignListActivity extends DrillBaseActivity {

	AttendSignAdapter adapter;
	/**
	 * Backs both the adapter and the map extra. This one instance is cleared and appended in
	 * place, so notifyDataSetChanged sees every new page.
	 */
	private List<Attendsign> signs = new ArrayList<Attendsign>();

	@Override
	public void initRefresh() {
		super.initRefresh();
		map.setVisibility(View.VISIBLE);
		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (signs != null && signs.size() > 0) {
					Intent intent = new Intent(SignListActivity.this, NewSignInMapActivity.class);
					// The cast works because signs is always the ArrayList created above; it is
					// never reassigned, only cleared and filled.
					intent.putExtra("maplist", (Serializable) signs);
					startActivity(intent);
				} else {
					showToast("暂无数据，地图不可用！");
				}
			}
		});
	}

	@Override
	public void setupViews() {
		setTitleText("签到数量/人数");
	}

	@Override
	public void loadData() {
		new SignLoadTask().execute();
	}

	public class SignLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String fetchPage(String... params) {
			// Pages are taken as 10 records. A refresh always asks for page 1; otherwise, for
			// example, 20 held records give 20/10+1 = page 3.
			return ApiRequests.queryAttendSubmitStats(userId, startDate, endDate, isContainChild, String.valueOf(((isRefresh ? 0 : signs.size()) / 10) + 1));
		}

		protected void handleResponse(String result) {
			// When the response check fails, only the pull indicators are reset; the list, the
			// title and the saved paging state stay as they were.
			if (!SessionManager.getInstance().handleResponseCode(context, result)) {
				if (null != mPullRefreshListView) {
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
				}
				return;
			}
			try {
				JSONObject myJsonObject = new JSONObject(result);
				Gson gson = new Gson();
				List<Attendsign> al = gson.fromJson(myJsonObject.getString("records"),
						new TypeToken<List<Attendsign>>() {
						}.getType());
				int totalCount = myJsonObject.getInt("totalCount");
				if (al != null) {
					// A page with fewer than 10 records is treated as the last one, and the
					// finally block passes that to setHasMoreData to stop pull-up loading.
					if (al.size() < 10) {
						hasMoreData = false;
					}
					if (isRefresh) {
						signs.clear();
					}
					signs.addAll(al);
					// The adapter is created once over signs; later pages only notify it.
					if (adapter == null) {
						adapter = new AttendSignAdapter(SignListActivity.this, signs);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					listView.setVisibility(View.GONE);
				}
				setTitleText("签到数量/人数" + "(" + totalCount + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Computed after merging. A refresh always stores 1 because isRefresh forces 0;
				// after a load-more that brings the list to 20 records, it stores 20/10+1 = 3.
				int pageNoCurrent = ((isRefresh ? 0 : signs.size()) / 10) + 1;
				AppPrefs.saveLongValue(SignListActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNoCurrent);
				AppPrefs.saveLongValue(SignListActivity.this, AppConstants.LIST_COUNT_KEY, signs.size());
				if (null != mPullRefreshListView) {
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
					mPullRefreshListView.setHasMoreData(hasMoreData);
				}
			}
		}
	}

}
