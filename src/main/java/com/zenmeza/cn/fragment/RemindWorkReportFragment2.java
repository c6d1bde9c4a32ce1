/*
 * Supplies the data source for RemindWorkReportFragment by loading read work report reminders from
 * ApiRequests.queryReadWorkReports into the inherited reminders list and adapter. State such as
 * isRefresh, reminders, pageSize, hasMoreData, adapter, listView, localUserId and mContext comes
 * from the base class and is shared with it. Both loadData and a StageStatistic event with count
 * 34 start a LoadRemindReportTask. Tapping a row opens the dynamic detail screen for the item's
 * dynId and fires a RequestTask with localUserId, dynId and "19".
 */
package com.zenmeza.cn.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.activity.workreport.MyWorkReportListActivity;
import com.zenmeza.cn.adapter.RemindWorkReportListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.RemindWorkReportList;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.RequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindWorkReportFragment2 extends RemindWorkReportFragment {
	@Override
	public void loadData() {
		new LoadRemindReportTask().execute();
	}

	/**
	 * 提醒工作报告消息
	 * 
	 * @param mainEvent
	 */
	@Override
	public void onEventMainThread(StageStatistic mainEvent) {
		// Only a count of 34 triggers a reload; all other event counts are ignored.
		if (34 == mainEvent.getCount()) {
			new LoadRemindReportTask().execute();
		}
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RemindWorkReportList item = (RemindWorkReportList) parent.getItemAtPosition(position);
				// The detail screen receives a Dynamic with only its dynId set, converted to a
				// string.
				Dynamic dynamic = new Dynamic();
				dynamic.setDynId(item.dynId + "");

				Intent intent = new Intent(mContext, WorkReportDynamicDetailActivity.class);
				intent.putExtra("bean", dynamic);
				startActivity(intent);
				// Runs after the detail screen is started, with no link to its result.
				new RequestTask().execute(localUserId, item.dynId, "19");
			}
		};
	}

	public class LoadRemindReportTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		// 调用API获取数据
		protected String requestPage(String... params) {
			// Arithmetic binds before the string concatenation. With 20 reminders and a pageSize
			// of 10, this sends "3"; a refresh always sends "1".
			return ApiRequests.queryReadWorkReports(localUserId, isRefresh ? "1" : reminders.size() / pageSize + 1 + "");
		}

		// 处理数据
		protected void handleResult(String result) {
			super.onPostExecute(result);

			// This check sits before the try block. For a rejected response only stopRefreshing
			// runs.
			if (!SessionManager.getInstance().handleResponseCode(mContext, result)) {
				stopRefreshing();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				String records = jsonObject.getString("records");
				// getInt throws JSONException when a count is missing. The catch then skips the
				// list update, and the finally block still runs.
				int hasReadCount = jsonObject.getInt("hasReadCount");
				int toReadCount = jsonObject.getInt("toReadCount");
				// The read and to-read counts reach the host only when it is a
				// MyWorkReportListActivity.
				if(getActivity() instanceof MyWorkReportListActivity){
					((MyWorkReportListActivity) getActivity()).updateCircleIndicators(toReadCount, hasReadCount);
				}
				List<RemindWorkReportList> data = new Gson().fromJson(records, new TypeToken<List<RemindWorkReportList>>() {
				}.getType());
				if (null != data) {
					// Never set back to true here, so a short page ends paging until something
					// else resets it.
					if (data.size() < pageSize) {
						hasMoreData = false;
					}
					if (isRefresh) {
						reminders.clear();
					}
					reminders.addAll(data);

					// The adapter is created once and kept. Because it holds the same reminders
					// list, a notify is enough to show cleared or appended rows.
					if (adapter == null) {
						adapter = new RemindWorkReportListAdapter(getActivity(), reminders);
						listView.setAdapter(adapter);

					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// For example, after a load more leaves 30 reminders with a pageSize of 10, this
				// saves 4.
				int pageNo = (isRefresh ? 0 : reminders.size()) / pageSize + 1;
				AppPrefs.saveLongValue(mContext, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(mContext, AppConstants.LIST_COUNT_KEY, reminders.size());
				stopRefreshing();
			}
		}
	}

}
