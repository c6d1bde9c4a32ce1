/*
 * Shows a paged list of proceeds records, ten per page, for the user, date range and
 * child-inclusion setting inherited from DrillBaseActivity. loadData starts RecordsLoadTask, which
 * queries the server off the main thread and then, back on the main thread, parses the JSON,
 * replaces or extends records2, and updates the adapter, title count, stored paging values and
 * pull-to-refresh state. Tapping a row opens the detail screen for that record.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.adapter.ProceedsRecordAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuikuanListActivity extends DrillBaseActivity {

	public List<ProceedsRecord> records2 = new ArrayList<ProceedsRecord>();
	ProceedsRecordAdapter adapter;

	@Override
	public void loadData() {
		// A refresh always asks for page 1; otherwise the next page is derived from what is
		// loaded, e.g. 20 records gives 20 / 10 + 1 = page 3.
		new RecordsLoadTask().execute(userId, startDate, endDate, isContainChild, isRefresh ? "1" : (records2.size() / 10 + 1) + "");
	}

	public class RecordsLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestRecords(params);
		}

		@Override
		protected void onPostExecute(String jsonResult) {
			applyRecords(jsonResult);
		}

		/**
		 * The parameter order must match the execute call in loadData: user, start date, end date,
		 * child flag, page number.
		 */
		protected String requestRecords(String... params) {
			String userId = params[0];
			String startDate = params[1];
			String endDate = params[2];
			String hasChild = params[3];
			String pageNo = params[4];
			return ApiRequests.queryProceedsStatistics(userId, startDate, endDate, hasChild, pageNo);
		}

		protected void applyRecords(String jsonResult) {
			super.onPostExecute(jsonResult);
			// Records are parsed only when the session manager accepts the response; otherwise the
			// refresh animations are simply stopped.
			if (SessionManager.getInstance().handleResponseCode(HuikuanListActivity.this, jsonResult)) {
				try {
					JSONObject object = new JSONObject(jsonResult);
					String jsonArray = object.getString("records");
					int totalCount = object.getInt("totalCount");
					List<ProceedsRecord> list = new Gson().fromJson(jsonArray, new TypeToken<List<ProceedsRecord>>() {
					}.getType());
					if (null != list) {
						// A page with fewer than ten items is taken as the last one, so pull-up
						// loading is switched off.
						if (list.size() < 10) {
							hasMoreData = false;
						}

						if (isRefresh) {
							records2.clear();
						}
						records2.addAll(list);
						// A refresh or first load builds a new adapter; later pages reuse the
						// existing one and only notify it of the appended items.
						if (adapter != null && !isRefresh) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new ProceedsRecordAdapter(context, records2);
							listView.setAdapter(adapter);
						}
					}
					setTitleText("回款列表(" + totalCount + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// store paging state and finish the pull-to-refresh animation
					int pageNo = (isRefresh ? 0 : records2.size()) / 10 + 1;
					AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, records2.size());
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
					mPullRefreshListView.setHasMoreData(hasMoreData);
				}
			} else {
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
			}
		}

	}

	@Override
	public void setupViews() {
		setTitleText("回款列表");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProceedsRecord item = (ProceedsRecord) ((ListView) parent).getItemAtPosition(position);
				if (item != null) {
					NumberFormat f1 = NumberFormat.getCurrencyInstance();
					f1.setMaximumFractionDigits(2);
					// The flag is saved before the detail screen is opened with request code 13.
					AppPrefs.saveLongValue(context, AppConstants.HUIKUAN_CHECK_KEY, 1);
					Intent intent = new Intent(context, HuikuanRecordDetailActivity.class);
					intent.putExtra("bean", item);
					startActivityForResult(intent, 13);
				}
			}
		});
	}

}
