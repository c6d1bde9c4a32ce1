/*
 * Lists proceeds records for the user id in the arguments, in pages of ten, using the same
 * pull-to-refresh and page-number scheme as the order list. onCreateView only inflates and reads
 * the arguments. onViewCreated then looks up the views and binds the listeners, and onResume
 * starts a pull-down refresh after 500 ms. RecordLoadTask fetches a page off the main thread, and
 * parseRecords replaces or extends records, builds a fresh adapter on refresh and updates the
 * count label. Tapping a record starts HuikuanRecordDetailActivity for a result through the host
 * activity.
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
import com.zenmeza.cn.activity.TheMonthOrderHuikuanActivity;
import com.zenmeza.cn.adapter.ProceedsRecordAdapter;
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.ProceedsRecord;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecordFragment extends Fragment {

	/**
	 * Set in onAttach; the cast throws ClassCastException for any other host activity.
	 */
	TheMonthOrderHuikuanActivity activity;
	
	ListView listView;
	TextView countTextView;
	
	/**
	 * Shared with the adapter, cleared on refresh and appended to on scroll.
	 */
	List<ProceedsRecord> records;
	ProceedsRecordAdapter recordAdapter;
	
	/**
	 * 下拉刷新列表
	 */
	private PullToRefreshListView refreshListView;
	/**
	 * 错误提示
	 */
	private TextView errorTextView;
	/**
	 * 一页显示项目个数
	 */
	private final int pageSize = 10;
	/**
	 * 是否还有下一页数据
	 */
	boolean hasMoreData = true;
	/**
	 * 是否刷新标识
	 */
	boolean isRefresh = true;
	/**
	 *  访问userId
	 */
	private String userId = null;
	
	/** 总条数 */
	int totalCount = 0;

	/** 登录用户 */
	private User loginUser = null;
	
	User currentUser;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentUser = UserLoginDao.getInstance(activity).getUser();
		View view = inflater.inflate(R.layout.fragment_huikuan_record_top, null);
		
		// Arguments with a "userId" are required; that id is the queried user in fetchRecords.
		userId = this.getArguments().getString("userId");
		records = new ArrayList<ProceedsRecord>();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews must run first, because bindListeners attaches to the refreshListView and
		// listView that it looks up.
		initViews(view);
		bindListeners();
	}

	private void initViews(View view) {
		loginUser = UserLoginDao.getInstance(activity).getUser();
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.huikuan_record_list);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		
		listView = refreshListView.getRefreshableView();
		
		errorTextView = (TextView) view.findViewById(R.id.huikuan_record_error);
		countTextView = (TextView) view.findViewById(R.id.huikuan_record_list_count);
	}
	
	
	private void bindListeners() {
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Offline, the list is hidden here. Only a later successful parse with a non-null
				// list makes it visible again.
				isRefresh = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					// The empty string argument is ignored by fetchRecords.
					new RecordLoadTask().execute("");
				} else {
					countTextView.setText("共有0条数据");
					errorTextView.setText(R.string.net_error);
					errorTextView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					refreshListView.onPullDownRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new RecordLoadTask().execute("");
				} else {
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The null check skips positions that yield no record.
				ProceedsRecord record = (ProceedsRecord)((ListView)parent).getItemAtPosition(position);
				if(record != null) {
					Intent intent = new Intent(activity, HuikuanRecordDetailActivity.class);
					intent.putExtra("recordId", record.getRecordId());
					// Started through the host activity, so the result with request code 0x0d
					// reaches the activity's onActivityResult rather than this fragment's.
					getActivity().startActivityForResult(intent, 0x0d);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume, including a return from the detail screen, reloads page 1 after 500 ms.
		refreshListView.doPullRefreshing(true, 500L);
	}

	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (TheMonthOrderHuikuanActivity) activity;
		super.onAttach(activity);
	}
	
	public class RecordLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchRecords(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			parseRecords(result);
		}
		
		protected String fetchRecords(String... params){
			String requId = loginUser.getUserId();
			// The page is held / 10 + 1 with integer division, or 1 on refresh. For example, 10
			// held records request page 2, and 15 also request page 2.
			return ApiRequests.queryReportPage(requId, userId, String.valueOf((isRefresh==false ? 
					records.size() : 0) / pageSize + 1));
		}
		
		protected void parseRecords(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(activity, result)) {
					JSONObject json = new JSONObject(result);
					
					totalCount = Integer.parseInt(json.getString("num"));
					
					String recordsJson = json.getString("list");
					Gson gson = new Gson();
					List<ProceedsRecord> recordls = gson.fromJson(recordsJson, 
							new TypeToken<List<ProceedsRecord>>(){}.getType());

					if (recordls != null) {
						// A page of, say, 7 records marks the end, so scroll loading stops.
						if (recordls.size()<pageSize) {
							hasMoreData = false;
						}
						
						if (isRefresh) {
							records.clear();
						}
						records.addAll(recordls);
						// A successful parse undoes the list hiding done by the offline branch.
						errorTextView.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
						
						// A refresh always builds a new adapter and re-sets it, even when one
						// exists; appended pages only notify.
						if (recordAdapter == null || isRefresh) {
							recordAdapter = new ProceedsRecordAdapter(activity, records);
							listView.setAdapter(recordAdapter);
						} else {
							recordAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs on every outcome and writes the same shared page and count keys as the
				// order list. The label shows the last known totalCount, which is 0 before any
				// successful response.
				int pageNo = (isRefresh==false ? records.size() : 0) / pageSize + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, records.size());
				countTextView.setText("共有"+totalCount+"条数据");
				// Both pull states are completed because one task serves pull-down and scroll
				// loading.
				refreshListView.onPullUpRefreshComplete();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
