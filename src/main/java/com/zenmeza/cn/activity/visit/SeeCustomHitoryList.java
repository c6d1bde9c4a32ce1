/*
 * Shows a paged list of visit records for the customer passed in the "bean" extra. Pulling down or
 * scrolling to the end starts a HistoryTask, which posts userId, custId, pageNo and pageSize in
 * the background and hands the JSON to handleResponse on the main thread. handleResponse clears
 * the shared dynamics list on a refresh or appends to it on a page load, then redraws the adapter
 * built around that list. EventBus events and returned activity results replace or remove entries
 * in place. The isRefresh and hasMoreData flags are set by the refresh listener before each task
 * runs and read when its response arrives.
 */
package com.zenmeza.cn.activity.visit;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicAdapter2;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.VisitDynamicMessage;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 描述 ： 历史拜访
 */
public class SeeCustomHitoryList extends BaseActivity {
	private LinearLayout mainLayout;
	PullToRefreshListView pullListView;
	ListView listView;
	TextView errorTextView;
	LinearLayout errorLayout;
	FrameLayout contentLayout;
	DynamicAdapter2 adapter;
	/**
	 * Used both as the requested page size and as the short-page threshold: a response with fewer
	 * than 10 records ends paging.
	 */
	int pageSize = 10;
	Custom custom = null;
	/**
	 * Filled from the server's totalCount in parseHistory and shown in the title after a load.
	 */
	int totalCount = 0;
	private boolean isRefresh = true;
	private boolean hasMoreData = true;
	/**
	 * The adapter is constructed with this list, and every later change is made in place on it,
	 * followed by notifyDataSetChanged.
	 */
	List<Dynamic> dynamics = null;
	View shaftView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_custome_history_activity_list);
		initBackButton();
		// Paired with unregister in onDestroy, so Dynamic events reach onEventMainThread only
		// while the activity exists.
		EventBus.getDefault().register(this);
		// The list must exist before initViews hands it to the adapter.
		dynamics = new ArrayList<Dynamic>();
		custom = (Custom) getIntent().getSerializableExtra("bean");
		initViews();
		// The same call is used for request code 100 to reload; the data itself arrives through
		// the refresh listener set in initViews.
		pullListView.doPullRefreshing(true, 500);
	}

	public void onEventMainThread(Dynamic event) {
		Logger.logInfo("onEventMainThread", " ------" + event.getReplyNum());
		// This replaces the entry equal to the event in place, so its position in the list does
		// not change; an event for a dynamic not in the list only redraws.
		if (dynamics.contains(event)) {
			dynamics.set(dynamics.indexOf(event), event);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// Returns the number of loaded entries, not totalCount; with 10 of 25 records loaded the
		// customer gets 10.
		custom.setVisitNum(dynamics == null ? 0 : dynamics.size());
		data.putExtra("bean", custom);
		setResult(RESULT_OK, data);
		finish();
	}

	private void initViews() {
		mainLayout = (LinearLayout) findViewById(R.id.l_main);
		errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
		contentLayout = (FrameLayout) findViewById(R.id.contact_content);
		errorTextView = (TextView) findViewById(R.id.tv_error);
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		pullListView = (PullToRefreshListView) findViewById(R.id.see_history_list);
		shaftView = findViewById(R.id.viewshaft);
		shaftView.setVisibility(View.GONE);
		pullListView.setPullRefreshEnabled(true);
		// Loading more is driven by scrolling to the end rather than by a pull-up drag.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();
		adapter = new DynamicAdapter2(SeeCustomHitoryList.this, dynamics);
		listView.setAdapter(adapter);

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network, the content is swapped for the error layout, and the refresh
				// is marked complete so the indicator does not stay open.
				if (NetworkUtil.getInstance().checkNetworkOrToast(SeeCustomHitoryList.this)) {
					// A pull-down re-enables paging after an earlier short page had set
					// hasMoreData to false.
					hasMoreData = true;
					isRefresh = true;
					new HistoryTask().execute();
				} else {
					mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
					errorTextView.setText(R.string.net_error);
					errorLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					pullListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(SeeCustomHitoryList.this)) {
					isRefresh = false;
					new HistoryTask().execute();
				} else {
					pullListView.onPullUpRefreshComplete();
				}
			}
		});
	}

	private class HistoryTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchHistory(params);
		}

		@Override
		protected void onPostExecute(String result) {

			handleResponse(result);
		}

		/**
		 * A request failure is caught and null is returned, which then goes to handleResponse like
		 * any other response.
		 */
		protected String fetchHistory(String... params) {
			String jsonString = null;
			List<NameValuePair> parmas = new ArrayList<NameValuePair>();
			parmas.add(new BasicNameValuePair("userId", userId));
			parmas.add(new BasicNameValuePair("custId", custom.getCustId()));
			// A refresh requests page 1; otherwise the page number comes from how many entries are
			// loaded. For example, 25 entries with a pageSize of 10 request page 25/10+1 = 3.
			parmas.add(new BasicNameValuePair("pageNo", String.valueOf(isRefresh ? 1 : (dynamics.size() / pageSize) + 1)));
			parmas.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
			try {
				jsonString = ApiClient.postRequest(ApiUrls.custVisitRecordHistory, parmas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		protected void handleResponse(String response) {
			// Nothing in the list changes unless SessionManager accepts the response.
			if (SessionManager.getInstance().handleResponseCode(SeeCustomHitoryList.this, response)) {
				VisitDynamicMessage dynamicMessage = parseHistory(response);
				// A null parse or a short page ends paging; for example 7 records with pageSize 10
				// sets hasMoreData to false.
				if (dynamicMessage == null || dynamicMessage.getRecords().size() < pageSize) {
					hasMoreData = false;
					pullListView.setHasMoreData(hasMoreData);
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
				}

				// The old entries are cleared only once the response has arrived, so they stay
				// visible during the request.
				if (isRefresh) {
					dynamics.clear();
				}
				if (dynamicMessage != null) {
					dynamics.addAll(dynamicMessage.getRecords());
				}
				// The title count comes from the server's totalCount and is updated only when the
				// list is non-empty.
				if (dynamics != null && dynamics.size() > 0) {
					setTitleText("历史拜访" + "(" + totalCount + ")");
					shaftView.setVisibility(View.GONE);
				}
				if (adapter == null) {
					adapter = new DynamicAdapter2(SeeCustomHitoryList.this, dynamics);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				pullListView.setHasMoreData(hasMoreData);
				// Stores the next page to request and the loaded count; for example 20 entries
				// store page 3 and count 20.
				int page = dynamics.size() / pageSize + 1;
				AppPrefs.saveLongValue(SeeCustomHitoryList.this, AppConstants.LIST_PAGE_NO_KEY, page);
				AppPrefs.saveLongValue(SeeCustomHitoryList.this, AppConstants.LIST_COUNT_KEY, dynamics.size());
			}
			super.onPostExecute(response);
		}
	}

	/**
	 * Reads nextPage, pageNo, totalCount and records as strings and also sets the activity's
	 * totalCount field; any exception, such as missing keys or a non-numeric total, leaves the
	 * result null.
	 */
	public VisitDynamicMessage parseHistory(String response) {
		VisitDynamicMessage message = null;
		try {
			VisitDynamicMessage parsed = new VisitDynamicMessage();
			JSONObject object = new JSONObject(response);
			parsed.setNextPage(object.getString("nextPage"));
			parsed.setPageNo(object.getString("pageNo"));
			String totals = object.getString("totalCount");
			parsed.setTotalCount(totals);
			if (totals == null || "".equals(totals)) {
			} else {
				totalCount = Integer.parseInt(totals);
			}
			// This local list shadows the field, so the activity's list is not touched here.
			List<Dynamic> dynamics = JsonParser.getInstance().parseDynamics(object.getString("records"));
			if (dynamics != null || dynamics.size() > 0) {
				parsed.setRecords(dynamics);
				message = parsed;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes 1 and 2 share handling: the returned Dynamic replaces the entry with
			// the same dynId.
			case 1:
			case 2:
				Dynamic dynamic = (Dynamic) data.getSerializableExtra("bean");
				if (dynamic != null) {

					for (int j = 0; j < dynamics.size(); j++) {
						if (dynamics.get(j).getDynId().equals(dynamic.getDynId())) {
							dynamics.set(j, dynamic);
							break;
						}
					}
					// Deletion runs after the replacement, so the second search finds the same
					// entry again.
					if (data.getBooleanExtra("isDelete", false)) {
						for (int j = 0; j < dynamics.size(); j++) {
							if (dynamics.get(j).getDynId().equals(dynamic.getDynId())) {
								dynamics.remove(j);
								break;
							}
						}
					}
					// Unlike handleResponse, this title counts the entries in the list rather than
					// using totalCount.
					setTitleText("历史拜访" + "(" + (dynamics == null ? 0 : dynamics.size()) + ")");
					adapter.notifyDataSetChanged();
				}
				break;
			case 100:
				// Reloads from page 1, exactly as a manual pull-down would.
				pullListView.doPullRefreshing(true, 500);
				break;
			default:
				// Other request codes go to the adapter, which handles its own requests.
				adapter.handleActivityResult(requestCode, resultCode, data);
				break;
			}
		}
		// The superclass is called for every result, including results that are not RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
