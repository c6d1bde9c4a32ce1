/*
 * Shows a paged list of business opportunities narrowed by the filter value, user, time and
 * optional search parameters passed in the intent, and opens the detail screen when a row is
 * tapped. initViews reads the extras, wires the refresh listeners and starts the first pull-down
 * refresh. loadChances packs everything into fifteen positional strings for LoadChancesTask. The
 * task's doInBackground uses flag to choose which drill-down request to send. Its onPostExecute
 * merges the parsed page into chances and puts the totalCount, set by parseChances, into the
 * title.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.fragment.SearchChanceFragment;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessFiltrateActivity extends BaseBindActivity {

	String valueName = null;
	String filterValue;
	String searchUserId;
	/** 总条数 **/
	int totalCount = 0;
	String mTime = null;
	/** 是否是刷新操作 **/
	boolean isRefreshing = true;
	SearchChanceFragment.SearchParams searchData;
	private boolean hasMoreData = true;
	/** listView 展示数据条数 **/
	int pageSize = 10;
	// 此标志代表进入此界面类型
	String flag;
	String searchType = "";

	@Bind(R.id.secret_order_null_layout)LinearLayout nullLayout;
	@Bind(R.id.secret_order_list)PullToRefreshListView mPullRefreshListView;
	ListView listView;

	BusinessListAdapter adapter;
	List<Business> chances;

	@Override
	public int getLayoutId() {
		return R.layout.activity_business_filtrate;
	}

	@Override
	public void initViews() {
		chances = new ArrayList<Business>();
		Intent i = getIntent();
		flag = i.getStringExtra("flag");
		filterValue = i.getStringExtra("value");
		valueName = i.getStringExtra("valueName");
		searchUserId = i.getStringExtra("userId");
		mTime = i.getStringExtra("mTime");
		searchType = i.getStringExtra("searchType");
		searchData = (SearchChanceFragment.SearchParams) i.getSerializableExtra("mSearchData");

		setTitleText(valueName);

		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);

		listView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
					loadChances(searchUserId, mTime, filterValue, searchData, 1);
				} else {
					((TextView) findViewById(R.id.item_list_null_data)).setText(R.string.net_error);
					nullLayout.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉刷新
				isRefreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
					// The next page is derived from rows already held: 30 rows with pageSize 10
					// requests page 4.
					loadChances(searchUserId, mTime, filterValue, searchData, chances.size() / pageSize + 1);
				} else {
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		nullLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nullLayout.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.doPullRefreshing(true, 500);
			}
		});
		// Starts the first load when the screen opens. The resulting pull-down refresh reaches
		// onPullDownToRefresh.
		mPullRefreshListView.doPullRefreshing(true, 500);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped Business is passed whole to the detail screen under the "bean" extra.
				Business bean = (Business) ((ListView) parent).getItemAtPosition(position);
				Intent intent = new Intent(context, NewBussinessManageDetailActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
	}

	/**
	 * The argument order must match the indices read in doInBackground: userId, customer user,
	 * chance name, start and end forecast money, sources, filterValue, stages, follow users, dec,
	 * pageNo, mTime, start time, end time, searchType. Without searchData the search slots are
	 * sent as empty strings.
	 */
	public void loadChances(String userId, String mTime, String filterValue, SearchChanceFragment.SearchParams searchData, int pageNo) {

		if (searchData != null) {
			new LoadChancesTask().execute(userId, searchData.mCustomUserId, searchData.mChanceName, searchData.mForecastStartMoney, searchData.mForecastEndMoney, searchData.mChanceSourcesStr,
					filterValue, searchData.mChanceStagesStr, searchData.mChanceFollowUserStr, searchData.mChanceDecStr, pageNo + "", mTime, searchData.mStartTime, searchData.mEndTime, searchType);
		} else {
			new LoadChancesTask().execute(userId, "", "", "", "", "", filterValue, "", "", "", pageNo + "", mTime, "", "", searchType);
		}

	}

	private class LoadChancesTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String json = "";
			if ("0".equals(flag)) {
				json = ApiRequests.drillDownChanceFunnel(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11],
						params[12], params[13], params[14]);
			} else if ("1".equals(flag)) {
				// This request takes only indices 0 to 13, so searchType is not sent.
				json = ApiRequests.drillDownChanceFunnelAllChildren(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], params[11],
						params[12], params[13]);
			}
			return json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String json) {
			if (SessionManager.getInstance().handleResponseCode(context, json)) {
				List<Business> models = parseChances(json);

				if (models.size() < pageSize) {
					hasMoreData = false;
				}
				// hasMoreData is decided from the new page alone, before the merge. A short page
				// ends scroll loading until the next pull-down refresh.
				if (isRefreshing)
					chances.clear();
				chances.addAll(models);

				int pageNo = isRefreshing ? 1 : ((chances.size() / pageSize) + 1);
				AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, chances.size());
				((TextView) findViewById(R.id.item_list_null_data)).setText(R.string.load_no_data);
				setTitleText(valueName + "(" + totalCount + ")");

				if (adapter == null) {
					adapter = new BusinessListAdapter(context, chances);
					if (listView != null)
						listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// The views are null-checked because the binder's unbind sets mPullRefreshListView
				// to null, and a result arriving after that must not touch the view.
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onPullUpRefreshComplete();
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.setHasMoreData(hasMoreData);
				}
				updateLastRefreshTime();
			} else if (mPullRefreshListView != null) {
				mPullRefreshListView.onPullUpRefreshComplete();
				mPullRefreshListView.onPullDownRefreshComplete();
			}
			super.onPostExecute(json);

		}
	}

	private List<Business> parseChances(String json) {

		List<Business> chances = new ArrayList<Business>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			// totalCount is read before the records. If the "records" array or its parsing then
			// fails, the count is kept but an empty list is returned.
			totalCount = jsonObject.getInt("totalCount");
			JSONArray allChance = jsonObject.getJSONArray("records");
			chances.clear();
			List<Business> newChances = JsonParser.getInstance().parseBusinesses(allChance);
			chances.addAll(newChances);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return chances;
	}

	/**
	 * 更新列表的最后刷新时间
	 */
	private void updateLastRefreshTime() {
		String format = "MM-dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String label = sdf.format(new Date(System.currentTimeMillis()));
		if (mPullRefreshListView != null) {
			mPullRefreshListView.setLastUpdatedLabel(label);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
