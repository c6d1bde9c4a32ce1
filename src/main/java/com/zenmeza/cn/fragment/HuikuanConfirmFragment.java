/*
 * Shows a paged list of proceeds records fetched by unconfirmed-proceeds query, relying on the
 * parent fragment's shared paging state (isRefresh, pageSize, hasMoreData, listView) and its
 * loadData/event/click hooks. Each load runs ConfirmLoadTask, whose response updates the host
 * activity's badge counts, fills or replaces the records list, saves paging numbers to preferences
 * and ends the refresh animation; tapping a row opens its detail screen.
 */
package com.zenmeza.cn.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.order.HuikuanRecordConfirmActivity;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.adapter.HuikuanConfirmAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuikuanConfirmFragment extends RemindWorkReportFragment {

	public List<ProceedsRecord> records = new ArrayList<ProceedsRecord>();
	HuikuanConfirmAdapter confirmAdapter;

	@Override
	public void loadData() {
		// The params array is ignored by requestPage, which builds the page number from the
		// current paging state.
		new ConfirmLoadTask().execute(new String[0]);
	}

	@Override
	public void onEventMainThread(StageStatistic event) {
		// Only statistic events whose count equals 38 trigger a reload; every other count is
		// ignored.
		if (38 == event.getCount()) {
			new ConfirmLoadTask().execute(new String[0]);
		}
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProceedsRecord record = (ProceedsRecord) parent.getItemAtPosition(position);
				if (record != null) {
					Intent intent = new Intent(mContext, HuikuanRecordDetailActivity.class);
					// The detail screen gets the whole record plus a flag of "1", and a separate
					// request is sent with the user id, record id and "20".
					intent.putExtra("bean", record);
					intent.putExtra("flag", "1");
					startActivity(intent);
					new RequestTask().execute(new String[]{localUserId, record.getRecordId(), "20"});
				}
			}
		};
	}

	public class ConfirmLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return requestPage((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleResponse((String) o);
		}

		protected String requestPage(String... params) {
			// A refresh always asks for page 1; otherwise the next page follows from rows already
			// held, e.g. 20 rows with pageSize 10 gives page 3.
			return ApiRequests.queryUnconfirmedProceeds(localUserId, (isRefresh ? 1 : records.size() / pageSize + 1) + "");
		}

		protected void handleResponse(String response) {
			super.onPostExecute(response);
			if (SessionManager.getInstance().handleResponseCode(mContext, response)) {
				try {
					JSONObject object = new JSONObject(response);
					String recordStr = object.getString("records");
					int confirmedCount = object.getInt("confirmedCount");
					int noConfirmCount = object.getInt("noConfirmCount");
					// Badge counts reach the host only when it is the confirm activity; other
					// hosts just get the list update.
					if (getActivity() instanceof HuikuanRecordConfirmActivity) {
						((HuikuanRecordConfirmActivity) getActivity()).updateCircleBadges(noConfirmCount, confirmedCount);
					}
					List<ProceedsRecord> list = new Gson().fromJson(recordStr, new TypeToken<List<ProceedsRecord>>() {
					}.getType());
					if (list != null) {
						// A short page means the server has run out, e.g. 4 rows when pageSize is
						// 10 stops further loading.
						if (list.size() < pageSize) {
							hasMoreData = false;
						}
						if (isRefresh) {
							records.clear();
						}
						records.addAll(list);
						// The adapter is built once over the shared records list, so later pages
						// only need a change notification.
						if (confirmAdapter == null) {
							confirmAdapter = new HuikuanConfirmAdapter(getActivity(), records);
							listView.setAdapter(confirmAdapter);
						} else {
							confirmAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
				} finally {
					// This runs even when JSON parsing fails, so stored paging matches whatever
					// rows are held, e.g. 15 rows with pageSize 10 saves page 2.
					int rowCount = isRefresh ? 0 : records.size();
					AppPrefs.saveLongValue(mContext, AppConstants.LIST_PAGE_NO_KEY, rowCount / pageSize + 1);
					AppPrefs.saveLongValue(mContext, AppConstants.LIST_COUNT_KEY, records.size());
					stopRefreshing();
				}
			} else {
				// A rejected session still ends the refresh animation but leaves records and
				// stored paging untouched.
				stopRefreshing();
			}
		}
	}
}
