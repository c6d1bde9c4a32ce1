package com.zenmeza.cn.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.activity.workreport.MyWorkReportListActivity;
import com.zenmeza.cn.adapter.RemindWorkReportListAdapter;
import com.zenmeza.cn.base.BaseListFragment;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.RemindWorkReportList;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.RequestTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for HuikuanConfirmFragment, which reuses its EventBus registration and paging logic.
 */
public class RemindWorkReportFragment extends BaseListFragment {

	public List<RemindWorkReportList> reminders = new ArrayList<>();
	RemindWorkReportListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered here and unregistered only in onDestroy, so the registration spans the whole
		// fragment life, not just its view.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onEventMainThread(StageStatistic event) {
		// Only a StageStatistic with count 34 reloads; any other count is ignored here.
		if (34 == event.getCount()) {
			new RemindLoadTask().execute(new String[0]);
		}
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RemindWorkReportList reminderList = (RemindWorkReportList) parent.getItemAtPosition(position);
				Dynamic dynamic = new Dynamic();
				// The detail screen gets only the id; the other Dynamic fields stay unset.
				dynamic.setDynId(reminderList.dynId + "");
				Intent intent = new Intent(mContext, WorkReportDynamicDetailActivity.class);
				intent.putExtra("bean", dynamic);
				intent.putExtra("isFlag", true);
				startActivity(intent);
				new RequestTask().execute(new String[]{localUserId, reminderList.dynId, "18"});
			}
		};
	}

	@Override
	public void loadData() {
		new RemindLoadTask().execute(new String[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public class RemindLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return requestPage((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleResponse((String) o);
		}

		protected String requestPage(String... params) {
			// Assumes 10 rows per page. A refresh requests page 1; otherwise 20 loaded rows
			// requests page 3.
			return ApiRequests.queryUnreadWorkReports(localUserId, (isRefresh ? 1 : reminders.size() / pageSize + 1) + "");
		}

		protected void handleResponse(String response) {
			super.onPostExecute(response);
			if (SessionManager.getInstance().handleResponseCode(mContext, response)) {
				try {
					JSONObject object = new JSONObject(response);
					String recordStr = object.getString("records");
					int read = object.getInt("hasReadCount");
					int noread = object.getInt("toReadCount");
					// Indicators update only when hosted by MyWorkReportListActivity. A detached
					// fragment has no activity and skips this.
					if (getActivity() instanceof MyWorkReportListActivity) {
						((MyWorkReportListActivity) getActivity()).updateCircleIndicators(noread, read);
					}
					List<RemindWorkReportList> list = new Gson().fromJson(recordStr, new TypeToken<List<RemindWorkReportList>>() {
					}.getType());
					if (list != null) {
						// Fewer than 10 rows marks the end; hasMoreData is not set back to true
						// here.
						if (list.size() < pageSize) {
							hasMoreData = false;
						}
						if (isRefresh) {
							reminders.clear();
						}
						reminders.addAll(list);
						// The adapter is created once over reminders and later pages only notify
						// it, so the list must stay the same instance.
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
					// Stores the next page number and row count even after a JSON error, but only
					// when the session check passed.
					int rowCount = isRefresh ? 0 : reminders.size();
					AppPrefs.saveLongValue(mContext, AppConstants.LIST_PAGE_NO_KEY, rowCount / pageSize + 1);
					AppPrefs.saveLongValue(mContext, AppConstants.LIST_COUNT_KEY, reminders.size());
					stopRefreshing();
				}
			} else {
				stopRefreshing();
			}
		}
	}

}
