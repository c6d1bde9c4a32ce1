/*
 * Lists work reports for a chosen period as a paged pull-to-refresh list inherited from
 * DrillBaseActivity. loadData starts WorkReportLoadTask with the user, date range, child flag,
 * page number and type. The response's records are parsed with Gson and added to reports,
 * replacing them on a refresh, and the title gains the server's totalCount. Tapping a row opens
 * the dynamic detail screen for that report's dynId.
 */
package com.zenmeza.cn.activity.workreport;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.adapter.AllWorkReportListAdapter;
import com.zenmeza.cn.analysischat.DrillBaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.WorkReportList;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportChatActivity extends DrillBaseActivity {
	
	/**
	 * Backing list shared with the adapter. Each loaded page is appended to it, and it is cleared
	 * only on a refresh.
	 */
	List<WorkReportList> reports = new ArrayList<WorkReportList>();
	AllWorkReportListAdapter adapter;
	@Override
	public void setupViews() {
		super.setupViews();
		// type "1", "2" and "3" select daily, weekly and monthly titles. Any other value
		// leaves the title unchanged.
		if ("1".equals(type)) {
			setTitleText("日报数量");
		} else if ("2".equals(type)) {
			setTitleText("周报数量");
		} else if ("3".equals(type)) {
			setTitleText("月报数量");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Dynamic dyn = new Dynamic();
				// The row position indexes reports directly, and the numeric dynId becomes a
				// string through concatenation.
				dyn.setDynId(reports.get(position).dynId + "");
				Intent intent = new Intent(context, WorkReportDynamicDetailActivity.class);
				intent.putExtra("bean", dyn);
				startActivity(intent);
			}
		});
	}
	@Override
	public void loadData() {
		// Pages are 1-based with 10 items each: a refresh asks for page 1, otherwise size/10+1, so
		// 20 loaded reports request page 3. The argument order must match the positional params in
		// requestReports.
		new WorkReportLoadTask()
		.execute(userId, startDate, endDate, isContainChild, isRefresh ? "1" : (reports.size() / 10 + 1)+ "", type);
	}
	public class WorkReportLoadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return requestReports(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleReportsResponse(result);
		}
		protected String requestReports(String... params) {
			return ApiRequests.queryWorkReportNumList(params[0], params[1], params[2],params[3], params[4], params[5]);
		}
		protected void handleReportsResponse(String result) {
			boolean validResponse = SessionManager.getInstance().handleResponseCode(WorkReportChatActivity.this, result);
			if (validResponse) {
				int totalCount = 0;
				try {
					JSONObject json = new JSONObject(result);
					totalCount = json.getInt("totalCount");
					String records = json.getString("records");
					Gson gson = new Gson();
					List<WorkReportList> reportList = gson.fromJson(records, new TypeToken<List<WorkReportList>>() {}.getType());
					if (reportList != null) {
						// A page shorter than 10 marks the end of the data. This handler never
						// sets hasMoreData back to true.
						if (reportList.size() < 10) {
							hasMoreData = false;
						}
						if (isRefresh) {
							reports.clear();
						}
						reports.addAll(reportList);
						if (adapter == null) {
							adapter = new AllWorkReportListAdapter(WorkReportChatActivity.this, reports);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even when parsing fails. After a refresh the saved page is 1; otherwise
					// 25 reports give 25/10+1 = 3.
					int pageIndex = (isRefresh ? 0 : reports.size()) / 10 + 1;
					/*
					 * 缓存当前列表索引
					 */
					AppPrefs.saveLongValue(WorkReportChatActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageIndex);
					/*
					 * 缓存当前列表长度
					 */
					AppPrefs.saveLongValue(WorkReportChatActivity.this, AppConstants.LIST_COUNT_KEY, reports.size());
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMoreData);
					}
					// If totalCount could not be read, it stays 0 and the title shows (0).
					if ("1".equals(type)) {
						setTitleText("日报数量(" + totalCount + ")");
					} else if ("2".equals(type)) {
						setTitleText("周报数量(" + totalCount + ")");
					} else if ("3".equals(type)) {
						setTitleText("月报数量(" + totalCount + ")");
					}
				}
			} else if (mPullRefreshListView != null) {
				// On an invalid response only the refresh indicators stop; the list and
				// hasMoreData stay as they were.
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
			}
		}
	}
}
