/*
 * Lists business records for a subordinate, filtered by the value, valueName and time passed in
 * the intent, with pull-down refresh and paging that loads more when the list is scrolled. Every
 * onResume starts a pull refresh. LoadBusinessTask asks for page 1 while isRefreshing is set, and
 * otherwise for the page after the rows already held. onBusinessLoaded then replaces or extends
 * businessList, updates the title count, and saves the page index and list size to preferences.
 * The subordinate's id is read from preferences at load time, so it must already be stored there.
 */
package com.zenmeza.cn.activity.business;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.session.UserSession;
import com.zenmeza.cn.adapter.BusinessAdapter;
import com.zenmeza.cn.constant.PrefKeys;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.network.ApiClient;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.utils.BusinessParser;
import com.zenmeza.cn.utils.PreferenceUtil;
import com.zenmeza.cn.utils.ResponseValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubordinateBusinessFiltrateActivity extends BaseActivity {
	LinearLayout nullLayout;
	PullToRefreshListView refreshList;
	ListView listView;

	List<Business> businessList;

	BusinessAdapter businessAdapter;
	String value;
	String valueName = null;
	/**
	 * Set as a side effect of parseBusinessList and shown in the title.
	 */
	int totalCount = 0;
	String time = null;
	/**
	 * Starts true, so the first load asks for page 1 and replaces the list.
	 */
	boolean isRefreshing = true;
	boolean hasMoreData = true;
	/**
	 * Drives both the page-number arithmetic and the hasMoreData check.
	 */
	int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_filtrate);

		initBaseViews();
		businessList = new ArrayList<Business>();
		// 数据筛选值
		value = getIntent().getStringExtra("value");
		valueName = getIntent().getStringExtra("valueName");
		time = getIntent().getStringExtra("time");

		initViews();
	}

	@Override
	protected void onResume() {
		// Each return to this screen reloads from page 1 after a 500 ms delay.
		refreshList.doPullRefreshing(true, 500L);// 自动开始刷新列表数据
		super.onResume();
	}

	/** 初始化控件 */
	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(valueName);

		nullLayout = (LinearLayout) findViewById(R.id.secret_order_null_layout);
		refreshList = (PullToRefreshListView) findViewById(R.id.secret_order_list);
		// More rows load when the list is scrolled to its end, not by pulling up.
		refreshList.setPullRefreshEnabled(true);
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		listView = refreshList.getRefreshableView();

		// 添加列表选择事件
		listView.setOnItemClickListener(new BusinessItemClickListener(this));
		// 添加下拉刷新事件
		refreshList.setOnRefreshListener(new BusinessRefreshListener(this));
	}

	/**
	 * Any error, such as a missing totalCount or records key, is printed and yields an empty list,
	 * which onBusinessLoaded treats as a final page.
	 */
	private List<Business> parseBusinessList(String response) {
		List<Business> list = new ArrayList<Business>();
		try {
			JSONObject json = new JSONObject(response);
			totalCount = json.getInt("totalCount");
			JSONArray record = json.getJSONArray("records");
			list.clear();
			list.addAll(BusinessParser.getInstance().parseBusinessList(record));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Labels the refresh header with the current month, day, hour and minute, using a 24-hour
	 * clock.
	 */
	private void updateRefreshTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String date = simpleDateFormat
				.format(new Date(System.currentTimeMillis()));
		refreshList.setLastUpdatedLabel(date);
	}

	/** 返回商机的结果集 */
	class LoadBusinessTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onBusinessLoaded(result);
		}

		/**
		 * When not refreshing, the page is size / pageSize + 1. For example, 20 rows held gives 20
		 * / 10 + 1 = 3.
		 */
		protected String loadInBackground(String... params) {
			String userId = null;
			userId = PreferenceUtil
					.getSubordinateUserId(SubordinateBusinessFiltrateActivity.this);
			if (isRefreshing) {
				return ApiClient.getSubordinateBusinessList(
						UserSession.getInstance(
								SubordinateBusinessFiltrateActivity.this)
								.getUserId(), userId, time, "", value, 1);
			}
			return ApiClient.getSubordinateBusinessList(
					UserSession.getInstance(SubordinateBusinessFiltrateActivity.this)
							.getUserId(), userId, time, "", value, businessList
							.size()
							/ pageSize + 1);
		}

		protected void onBusinessLoaded(String result) {
			if (ResponseValidator.getInstance().isValid(
					SubordinateBusinessFiltrateActivity.this, result)) {
				List<Business> list = parseBusinessList(result);

				// A page with fewer rows than pageSize means no more rows are left.
				hasMoreData = list.size() >= pageSize;
				// A refresh clears the old rows before the new page is appended. Loading more only
				// appends.
				if (isRefreshing) {
					businessList.clear();
				}
				businessList.addAll(list);
				// The saved page is 1 after a refresh. Otherwise it is the next page to request:
				// after a second page of 10 rows, size 20 gives 20 / 10 + 1 = 3.
				int currentInput = (isRefreshing) ? 0 : businessList.size();
				int page = (currentInput) / pageSize + 1;
				PreferenceUtil.saveInt(SubordinateBusinessFiltrateActivity.this,
						PrefKeys.BUSINESS_PAGE_INDEX, page);
				PreferenceUtil.saveInt(SubordinateBusinessFiltrateActivity.this,
						PrefKeys.BUSINESS_LIST_SIZE, businessList.size());

				TextView title = ((TextView) findViewById(R.id.title));
				String nameAndTotal = valueName + "(" + totalCount + ")";
				title.setText(nameAndTotal);

				// The adapter is created once over businessList itself, so later loads only need
				// notifyDataSetChanged.
				if (businessAdapter == null) {
					businessAdapter = new BusinessAdapter(
							SubordinateBusinessFiltrateActivity.this,
							businessList);
					listView.setAdapter(businessAdapter);
				} else
					businessAdapter.notifyDataSetChanged();

				// Both indicators are reset, since the same task serves pull-down refresh and
				// load-more.
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				refreshList.setHasMoreData(hasMoreData);
				updateRefreshTime();
			} else {
				// On a rejected response only the indicators stop. The list, title and hasMoreData
				// keep their previous state.
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

}
