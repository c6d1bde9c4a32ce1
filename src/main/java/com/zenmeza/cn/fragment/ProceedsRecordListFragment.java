/*
 * Shows the paged list of proceeds records for one order and opens a detail screen when a row is
 * tapped. A pull-down refresh, or scrolling to the bottom, runs RecordLoadTask, which requests one
 * page for the logged-in user and the order id passed in the arguments. handleResponse then merges
 * that page into the shared records list and rebinds or refreshes the adapter. The isRefreshing
 * flag is set by the refresh listener before each task starts and is read by the task both when it
 * picks the page and when it decides whether to replace or append. The first load is triggered at
 * the end of setListeners, and again on resume when a stored preference value is zero.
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

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.adapter.ProceedsRecordAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollStateCallBack only so it can register itself with the pull-to-refresh list; the
 * callback body does nothing.
 */
public class ProceedsRecordListFragment extends Fragment implements ScrollStateCallBack {
	Activity activity;
	User orderUser;
	List<ProceedsRecord> records;
	private String orderId;
	ListView recordListView;
	ProceedsRecordAdapter recordAdapter;
	TextView countView;

	/**
	 * Page size used both to compute the requested page number and to detect the last page.
	 */
	private final int pageSize = 10;
	/**
	 * Becomes false once a page returns fewer than pageSize rows; the footer is told about it
	 * through setHasMoreData.
	 */
	boolean hasMoreData = true;
	/**
	 * True for a pull-down refresh (load page 1 and replace the list) and false for a scroll load
	 * (append the next page).
	 */
	boolean isRefreshing = true;
	int totalCount = 0;
	private TextView errorView;
	private PullToRefreshListView pullListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// Expects arguments carrying "orderId"; that id is sent with every page request.
		orderId = getArguments().getString("orderId");
		orderUser = UserLoginDao.getInstance(activity).getUser();

		View view = inflater.inflate(R.layout.fragment_huikuan_record, null);
		// The list is created here and then filled in place, so the adapter built in
		// handleResponse keeps seeing later appends.
		records = new ArrayList<>();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews(view);
		setListeners();
	}

	private void initViews(View view) {
		pullListView = (PullToRefreshListView) view.findViewById(R.id.huikuan_record_list);
		// Pull-down refresh reloads from page 1, while loading more comes only from scrolling to
		// the end, not from a pull-up gesture.
		pullListView.setPullRefreshEnabled(true);
		// 设置上拉刷新
		pullListView.setPullLoadEnabled(false);
		// 设置滚动到底自动加载
		pullListView.setScrollLoadEnabled(true);
		pullListView.setListViewScrollStateCallBack(this);
		recordListView = pullListView.getRefreshableView();

		errorView = (TextView) view.findViewById(R.id.huikuan_record_error);
		countView = (TextView) view.findViewById(R.id.huikuan_record_list_count);

		// The count row is hidden, but countView is still updated after each load.
		view.findViewById(R.id.list_count_layout).setVisibility(View.GONE);
	}

	private void setListeners() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting both flags before the task starts makes it request page 1, clear the
				// old rows and re-enable loading more.
				isRefreshing = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					errorView.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
					new RecordLoadTask().execute(new String[]{""});
				} else {
					// Offline, the list is swapped for the network error text and the refresh
					// indicator is stopped so it does not keep spinning.
					countView.setText("共有0条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
					pullListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing isRefreshing makes the task compute the next page from the rows already
				// held and append to them.
				isRefreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new RecordLoadTask().execute(new String[]{""});
				} else {
					pullListView.onPullUpRefreshComplete();
				}
			}
		});

		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				ProceedsRecord incomeRecord = (ProceedsRecord) listView.getItemAtPosition(position);
				if (incomeRecord != null) {
					Intent intent = new Intent(activity, HuikuanRecordDetailActivity.class);
					intent.putExtra("bean", incomeRecord);
					// Started from the host activity, so the result for request code 13 goes to
					// the activity's onActivityResult.
					getActivity().startActivityForResult(intent, 13);
				}
			}
		});

		// Called after the refresh listener is registered, so the initial load goes through
		// onPullDownToRefresh.
		pullListView.doPullRefreshing(true, 500L);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 when the preference stored under SALES_CHECK_KEY is zero; otherwise
		// the rows already loaded stay as they are.
		if (AppPrefs.getLongValue(activity, AppConstants.SALES_CHECK_KEY) == 0L) {
			pullListView.doPullRefreshing(true, 500L);
		}
	}

	@Override
	public void onScrollState(int state) {
	}

	/**
	 * Raw AsyncTask: the request runs in doInBackground off the main thread, and parsing and view
	 * updates run in onPostExecute on the main thread.
	 */
	public class RecordLoadTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchRecords((String[]) params);
		}

		protected String fetchRecords(String... args) {
			// 刷新时请求第一页，否则按已加载条数计算下一页
			int currentNumber = (isRefreshing ? 0 : records.size()) / pageSize + 1;
			String results = ApiRequests.queryOrderDeliveries(orderUser.getUserId(), orderId, currentNumber);
			return results;
		}

		@Override
		protected void onPostExecute(Object resultData) {
			String results = (String) resultData;
			handleResponse(results);
		}

		protected void handleResponse(String results) {
			try {
				// Only a response that passes the session check is parsed; otherwise the list is
				// left unchanged and only the finally block runs.
				if (SessionManager.getInstance().handleResponseCode(activity, results)) {
					JSONObject json = new JSONObject(results);
					totalCount = Integer.parseInt(json.getString("totalCount"));
					String jsonStr = json.getString("records");
					List<ProceedsRecord> recordList = parseRecords(jsonStr);
					if (recordList != null) {
						// A short page, for example 7 rows when the page size is 10, marks the end
						// of the data.
						if (recordList.size() < pageSize) {
							hasMoreData = false;
						}

						if (isRefreshing) {
							records.clear();
						}
						records.addAll(recordList);
						// A refresh binds a new adapter over the cleared list, which also resets
						// the scroll position; an append only notifies the existing adapter.
						if (recordAdapter == null || isRefreshing) {
							recordAdapter = new ProceedsRecordAdapter(activity, records);
							recordListView.setAdapter(recordAdapter);
						} else {
							recordAdapter.notifyDataSetChanged();
						}
						countView.setText("共有" + totalCount + "条数据");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Recomputed after the merge, so it stores the next page to request: 1 after a
				// refresh, and 3 after appending to reach 20 rows.
				int currentPage = (isRefreshing ? 0 : records.size()) / pageSize + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, currentPage);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, records.size());

				// Runs after success, a failed session check or a JSON error, so both refresh
				// indicators are always stopped.
				pullListView.onPullUpRefreshComplete();
				pullListView.onPullDownRefreshComplete();
				pullListView.setHasMoreData(hasMoreData);
			}
		}
	}

	public List<ProceedsRecord> parseRecords(String jsonStr) {
		// This local list shadows the records field; an empty or blank string returns it empty.
		List<ProceedsRecord> records = new ArrayList<>();
		if (StringUtil.isNotEmpty((Object) jsonStr)) {
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				// Each record is added only after all its fields are read, so a missing key or a
				// wrong type stops the loop and returns the rows parsed before it.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					ProceedsRecord record = new ProceedsRecord();
					record.setRecordId(item.getString("recordId"));
					record.setOrderId(item.getString("orderId"));
					record.setRecordDate(item.getString("recordDate"));
					record.setRecordMoney(item.getString("recordMoney"));
					record.setBillState(item.getString("billState"));
					record.setPayMethod(item.getString("payMethod"));
					record.setRecordType(item.getString("recordType"));

					record.setBatchNoDisplay(item.getString("batchNoDisplay"));
					record.setBillStateDisplay(item.getString("billStateDisplay"));
					record.setPayMethodDisplay(item.getString("payMethodDisplay"));
					record.setRecordTypeDisplay(item.getString("recordTypeDisplay"));
					record.setOrderTitle(item.getString("orderTitle"));
					record.setCustName(item.getString("custName"));
					record.setAuditState(item.getInt("auditState"));
					records.add(record);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return records;
	}

	@Override
	public void onAttach(Activity activity) {
		// Keeps the host activity reference from attach time; onCreateView assigns it again from
		// getActivity().
		this.activity = activity;
		super.onAttach(activity);
	}
}
