/*
 * Lists proceeds records for a selected date or period inside a TodayOrderHuikuanActivity, loading
 * them page by page through a pull-to-refresh list. Arguments give the viewed user id, the
 * selection text and a check status; parseSelectTime turns the text into type, year, period and
 * day for the report query. RecordLoadTask fetches a page, replaces or extends records, updates
 * the total count text and saves paging numbers to preferences. Reloads start on first setup, on a
 * StageStatistic event with count 13, on any AgreementBean event, and in onResume while the check
 * flag preference is 0; opening a row sets that flag to 1. onAttach must run first because the
 * view setup reads the cast activity.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.TodayOrderHuikuanActivity;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.adapter.ProceedsRecordAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回款记录
 */
public class HuikuanRecordFragment extends Fragment {

	TodayOrderHuikuanActivity activity;
	List<ProceedsRecord> records;
	ProceedsRecordAdapter adapter;
	private PullToRefreshListView pullRefreshList;
	private TextView errorText, countText;
	private String checkStatus;
	private final int pageSize = 10;
	boolean hasMore = true;
	boolean refreshing = true;
	private String userId = null;

	private String type = null;
	private String year = null;
	private String period = null;
	private String day = null;
	private String selectTime = null;

	ListView listView;
	private User user = null;

	int totalCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_huikuan_record_top, null);

		// Registration here is paired with unregistering in onDestroyView, so events only arrive
		// while the view exists.
		EventBus.getDefault().register(this);
		Bundle aBundle = getArguments();
		userId = aBundle.getString("userId");
		selectTime = aBundle.getString("selecttime");
		// Whatever type the arguments carry is overwritten by parseSelectTime, which always sets
		// it to "0" or "1".
		type = aBundle.getString("type");
		checkStatus = aBundle.getString("oldCheck");
		// selecttime must be present, since parsing calls contains and split on it.
		parseSelectTime();

		records = new ArrayList<>();
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		setupListeners();
	}

	private void initViews(View view) {
		// The logged-in user's id is sent alongside the viewed userId in every report query.
		user = UserLoginDao.getInstance(activity).getUser();
		pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.huikuan_record_list);
		pullRefreshList.setPullRefreshEnabled(true);
		pullRefreshList.setPullLoadEnabled(false);
		pullRefreshList.setScrollLoadEnabled(true);
		listView = pullRefreshList.getRefreshableView();
		errorText = (TextView) view.findViewById(R.id.huikuan_record_error);
		countText = (TextView) view.findViewById(R.id.huikuan_record_list_count);
	}

	private void setupListeners() {
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				// Refreshing makes the next request ask for page 1 and clears the old rows once
				// the response arrives; hasMore is reset so loading can resume.
				refreshing = true;
				hasMore = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new RecordLoadTask().execute(new String[]{""});
				} else {
					// Offline refresh shows zero rows and the network error in place of the list
					// until a later successful load restores it.
					countText.setText("共有0条数据");
					errorText.setText(R.string.net_error);
					errorText.setVisibility(View.VISIBLE);
					pullRefreshList.setVisibility(View.GONE);
					pullRefreshList.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				// Loading more leaves refreshing false, so the page number comes from rows already
				// loaded.
				refreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new RecordLoadTask().execute(new String[]{""});
				} else {
					pullRefreshList.onPullUpRefreshComplete();
				}
			}
		});
		// Triggers the first load right after listeners are attached, going through
		// onPullDownToRefresh.
		pullRefreshList.doPullRefreshing(true, 500);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProceedsRecord record = (ProceedsRecord) ((ListView) parent).getItemAtPosition(position);
				if (record != null) {
					NumberFormat format = NumberFormat.getCurrencyInstance();
					format.setMaximumFractionDigits(2);
					// Setting the flag to 1 stops onResume from reloading the list when the user
					// returns from the detail screen.
					AppPrefs.saveLongValue(activity, AppConstants.HUIKUAN_CHECK_KEY, 1);
					Intent intent = new Intent(activity, HuikuanRecordDetailActivity.class);
					intent.putExtra("bean", record);
					// Launched through the host activity, so the result for request code 13 is
					// delivered to that activity's onActivityResult.
					getActivity().startActivityForResult(intent, 13);
				}
			}
		});
	}

	public void onEventMainThread(StageStatistic event) {
		// The null check covers events arriving after registration in onCreateView but before
		// onViewCreated has found the list.
		if (event.getCount() == 13 && pullRefreshList != null) {
			pullRefreshList.doPullRefreshing(true, 500);
		}
	}

	public void onEventMainThread(AgreementBean bean) {
		pullRefreshList.doPullRefreshing(true, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only while the check flag is 0; after a row is opened the flag stays 1 and
		// returning skips this reload.
		if (AppPrefs.getLongValue(activity, AppConstants.HUIKUAN_CHECK_KEY) == 0) {
			pullRefreshList.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAttach(Activity activity) {
		// Any other host type throws ClassCastException here, since the fragment depends on the
		// concrete activity.
		this.activity = (TodayOrderHuikuanActivity) activity;
		super.onAttach((Activity) this.activity);
	}

	public class RecordLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return requestPage((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleResponse((String) o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String requestPage(String... params) {
			// Page number: refresh gives 1, otherwise rows/10 + 1, e.g. 20 rows loaded gives "3";
			// the arguments follow the order of the query's parameters.
			return ApiRequests.queryReportByDate(user.getUserId(), userId, type, year, period, day, String.valueOf(((refreshing ? 0 : records.size()) / pageSize) + 1), checkStatus);
		}

		protected void handleResponse(String response) {
			try {
				if (SessionManager.getInstance().handleResponseCode(activity, response)) {
					JSONObject json = new JSONObject(response);
					// num is the server's total for the selection, shown in the count text
					// regardless of how many rows are loaded.
					totalCount = Integer.parseInt(json.getString("num"));
					String result = json.getString("list");
					List<ProceedsRecord> list = new Gson().fromJson(result, new TypeToken<List<ProceedsRecord>>() {
					}.getType());

					if (list != null) {
						// Fewer than pageSize rows marks the last page, e.g. 7 rows turns off
						// further loading.
						if (list.size() < pageSize) {
							hasMore = false;
						}
						if (refreshing) {
							records.clear();
						}
						records.addAll(list);

						// A refresh always builds a new adapter over the cleared and refilled
						// list; appending only notifies the existing one.
						if (adapter != null && !refreshing) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new ProceedsRecordAdapter(activity, records);
							listView.setAdapter(adapter);
						}
						// Restores the list that the offline branch may have hidden.
						errorText.setVisibility(View.GONE);
						pullRefreshList.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// After a refresh the row count is 0, so the stored page is 1.
				int rowCount = refreshing ? 0 : records.size();
				// Without a refresh, e.g. 25 loaded rows, the stored page is 25/10 + 1 = 3; this
				// also runs after a failed session or bad JSON.
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, ((rowCount) / pageSize) + 1);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, records.size());
				countText.setText("共有" + totalCount + "条数据");
				// Both completion calls are made because the task may have been started by either
				// a pull down or a load more.
				pullRefreshList.onPullUpRefreshComplete();
				pullRefreshList.onPullDownRefreshComplete();
				pullRefreshList.setHasMoreData(hasMore);
			}
		}
	}

	private void parseSelectTime() {
		// Month-style text is split at 年: the part before becomes year, the part after is mapped
		// to a quarter code, the whole year, or a month number with 月 removed, e.g. "3月" becomes
		// "3".
		if (selectTime.contains("年")) {// 月份筛选
			type = "1";
			String[] parts = selectTime.split("年");
			year = parts[0];
			period = parts[1];
			if (period.equals("1季度")) {
				period = "1quarter";
			} else if (period.equals("2季度")) {
				period = "2quarter";
			} else if (period.equals("3季度")) {
				period = "3quarter";
			} else if (period.equals("4季度")) {
				period = "4quarter";
			} else if (period.equals("全")) {
				type = "1";
				period = null;
			} else {
				period = period.replaceAll("月", "");
			}
		} else { // 日期筛选
			// Otherwise the text must hold three dash-separated parts for year, month and day, or
			// the indexing throws ArrayIndexOutOfBoundsException.
			type = "0";
			String[] parts = selectTime.split("-");
			year = parts[0];
			period = parts[1];
			day = parts[2];
		}
	}
}
