/*
 * Shows a paged list of proceeds records and opens a record's detail screen when a row is tapped.
 * Loading runs in LoadRecordsTask, started by the base class through loadData() or by a
 * StageStatistic event posted on the EventBus. Each task fetches one page of ten records and
 * parses the "records" array with Gson. It then appends the page to the shared dataList, or
 * replaces the list on a refresh, and updates the adapter. Registering in onCreate and
 * unregistering in onDestroy limits event delivery to the activity's lifetime.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.HuikuanRecordListAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.RequestTask;

import java.util.List;

import org.json.JSONObject;

public class HuikuanRecordListActivity extends BasePuToListActivity {
	HuikuanRecordListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is needed for onEventMainThread to receive StageStatistic events; the
		// matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(StageStatistic count) {
		// Only an event whose count equals 38 triggers a reload; any other count is ignored.
		if (38 == count.getCount()) {
			new LoadRecordsTask().execute();
		}
	}

	/**
	 * 加载回款记录列表
	 * 
	 */
	public class LoadRecordsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {

			return fetchRecords(args);
		}

		@Override
		protected void onPostExecute(String result) {
			showRecords(result);
		}

		protected String fetchRecords(String... args) {
			String result;
			// The page number is "1" on a refresh; otherwise it is the next page after the records
			// already loaded, e.g. 20 loaded records give 20 / 10 + 1 = 3.
			result = ApiRequests.queryProceedsForSystips(userId,
					isRefresh ? "1" : dataList.size() / 10 + 1 + "");
			return result;
		}

		protected void showRecords(String result) {
			super.onPostExecute(result);

			// handleResponseCode decides whether the response is usable, and nothing below runs
			// when it returns false.
			boolean ok = SessionManager.getInstance().handleResponseCode(context, result);
			try {
				if (ok) {
					JSONObject data = new JSONObject(result);
					String str = data.getString("records");
					List<ProceedsRecord> recordList = new Gson().fromJson(str,
							new TypeToken<List<ProceedsRecord>>() {
							}.getType());

					// A page shorter than ten records, or an empty one, is taken as the last page;
					// exactly ten leaves more to load.
					if (recordList != null && recordList.size() > 0) {
						if (recordList.size() < 10) {
							hasMoreData = false;
						} else {
							hasMoreData = true;
						}
					} else {
						hasMoreData = false;
					}

					// A refresh clears the old rows first so that page one replaces the list
					// instead of being appended to it.
					if (isRefresh) {
						dataList.clear();
					}
					dataList.addAll(recordList);

					// The empty-state text is shown only when no records are loaded at all, not
					// when a single page comes back empty.
					if (dataList != null && dataList.size() > 0) {
						if (tvError != null) {
							tvError.setVisibility(View.GONE);
						}
						if (baseListview != null) {
							baseListview.setVisibility(View.VISIBLE);
						}
					} else {
						if (tvError != null) {
							tvError.setText("暂无数据");
							tvError.setVisibility(View.VISIBLE);
						}
						if (baseListview != null) {
							baseListview.setVisibility(View.GONE);
						}
					}

					// The adapter is created once through createAdapter and reused afterwards; a
					// refresh also scrolls back to the top.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						if (isRefresh) {
							listView.setSelection(0);
						}
					} else {
						listView.setAdapter(createAdapter());
					}

					onLoadComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// onLoadComplete also runs when parsing fails, so the load state is still reset
				// after an exception.
				onLoadComplete();
			}
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_cust_sea_list;
	}

	@Override
	public void initViews() {
		super.initViews();
		setTitleText("回款记录已确认");
	}

	@Override
	public BaseAdapter createAdapter() {
		adapter = new HuikuanRecordListAdapter(context, dataList);

		return adapter;
	}

	@Override
	public void loadData() {
		new LoadRecordsTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object itemAtPosition = parent.getItemAtPosition(position);
		if (itemAtPosition != null) {
			ProceedsRecord record = (ProceedsRecord) itemAtPosition;
			Intent intent = new Intent(context, HuikuanRecordDetailActivity.class);
			intent.putExtra("bean", record);
			// Tapping a record whose audit state is 1 or 0 sends a request with "21" or "20"
			// before the detail screen opens; other states send nothing.
			if (1 == record.getAuditState()) {
				new RequestTask().execute(userId, record.getRecordId(), "21");
				adapter.notifyDataSetChanged();
			} else if (record.getAuditState() == 0) {
				new RequestTask().execute(userId, record.getRecordId(), "20");
				adapter.notifyDataSetChanged();
			}
			// The detail screen opens for every non-null item and receives the record under the
			// "bean" extra.
			startActivity(intent);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
