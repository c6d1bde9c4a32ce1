/*
 * Shows the dynamics returned by ApiUrls.dynamicFavList in a pull-to-refresh list, ten rows per
 * server page. On creation the list is filled at once from rows cached in DynamicDao under type 7
 * for userId, and then LoadDynamicTask fetches page one. Pulling down fetches page one again, and
 * scrolling fetches the next page. The task's background half builds the request and writes the
 * raw records back to the cache through saveNewDynamics; its UI half merges the rows into
 * dynamics, the list the single adapter shows. Changes made in other screens come back through
 * onActivityResult or as Dynamic posts on EventBus.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.DynamicDao;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.NewDynamic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏记录
 */
public class DynamicFavouriteActivity extends BaseActivity {

	/**
	 * Shown with the no-data message whenever loading leaves no rows.
	 */
	private TextView errorText;
	/**
	 * isRefresh chooses page one and a full replace (true) or the next page appended (false), and
	 * both the background task and saveNewDynamics read it. hasMore is cleared once a page returns
	 * fewer than PAGE_SIZE rows and is set again only by a pull-down.
	 */
	private boolean isRefresh = true, hasMore = true;

	/**
	 * Rows per server page, and also the divisor that turns the number of rows held into the next
	 * page number.
	 */
	private final int PAGE_SIZE = 10;
	private ProgressBar progressBar;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Created on the first load that has rows and only notified after that, so later changes must
	 * be made to dynamics in place.
	 */
	private DynamicListAdapter adapter = null;
	/**
	 * Backing list of the adapter; it is cleared and refilled rather than reassigned, so the
	 * adapter keeps seeing it.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/**
	 * Cache rows read from or written to DynamicDao; saveNewDynamics reassigns it from the
	 * background thread.
	 */
	private List<NewDynamic> newDynamics = new ArrayList<NewDynamic>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_favourite);
		initBackButton();

		// Registered before any load so that Dynamic posts reach onEventMainThread; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		initViews();

		// Cached rows are shown before the network answers, each one parsed back from its stored
		// JSON.
		newDynamics = DynamicDao.getInstance(this).getByTypeAndUser(
				7, userId);
		if (newDynamics != null && newDynamics.size() > 0) {
			for (int i = 0; i < newDynamics.size(); i++) {
				String json = newDynamics.get(i).getDynJson();
				Dynamic dynamic = new Dynamic();
				dynamic = JsonParser.getInstance().parseDynamic(json);
				dynamics.add(dynamic);
			}
			if (adapter == null) {
				adapter = new DynamicListAdapter(DynamicFavouriteActivity.this,
						dynamics);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		// Without a network only the cache is shown and the spinner is hidden.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			new LoadDynamicTask().execute();
		} else {
			progressBar.setVisibility(View.GONE);
		}
		setListeners();
	}

	/**
	 * Replaces the element of dynamics that equals the posted Dynamic; one not in the list is
	 * ignored.
	 */
	public void onEventMainThread(Dynamic dynamic) {
		Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
		// indexOf uses Dynamic.equals, so the posted object must compare equal to the one held.
		int index = dynamics.indexOf(dynamic);
		if (index < 0) {
			return;
		}
		dynamics.set(index, dynamic);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		errorText = (TextView) findViewById(R.id.dynamic_favourite_tv_error);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		progressBar = (ProgressBar) findViewById(R.id.dynamic_favourite_top_progress);
		progressBar.setVisibility(View.VISIBLE);
		// Pull-down refreshes; the pull-up gesture is off, and further pages come from scroll
		// loading.
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
	}

	private void setListeners() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// hasMore is reset so that a list that had reached its end can page again.
				isRefresh = true;
				hasMore = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(
						DynamicFavouriteActivity.this)) {
					new LoadDynamicTask().execute();
				} else {
					// An offline refresh rebuilds the list from the cache alone. If the cache is
					// empty, the error text is shown and the list stays, so a later pull can retry.
					newDynamics.clear();
					dynamics.clear();
					newDynamics = DynamicDao.getInstance(
							DynamicFavouriteActivity.this).getByTypeAndUser(
							7, userId);
					if (newDynamics != null && newDynamics.size() > 0) {
						for (int i = 0; i < newDynamics.size(); i++) {
							String json = newDynamics.get(i).getDynJson();
							Dynamic dynamic = JsonParser.getInstance()
									.parseDynamic(json);
							dynamics.add(dynamic);
						}
						if (adapter == null) {
							adapter = new DynamicListAdapter(
									DynamicFavouriteActivity.this, dynamics);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						errorText.setText(R.string.load_no_data);
						errorText.setVisibility(View.VISIBLE);
					}
					// Both indicators are closed here because no task will run to close them.
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// hasMore is left unchanged; the task recomputes it from the size of the page it
				// receives.
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicFavouriteActivity.this)) {
					new LoadDynamicTask().execute();
				} else {
					refreshListView.onPullDownRefreshComplete();
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});
	}

	/**
	 * Each run fetches one page. The background half reads the shared flags and writes the cache,
	 * and onPostExecute changes dynamics and the views.
	 */
	public class LoadDynamicTask extends AsyncTask<Void, Void, Void> {

		private List<Dynamic> loaded = new ArrayList<Dynamic>();
		/**
		 * True only on a refresh; it tells onPostExecute to clear dynamics before merging.
		 */
		private boolean replace;

		@Override
		protected Void doInBackground(Void... params) {
			List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
			values.add(new BasicNameValuePair("userId", String
					.valueOf((UserCache.getUser(DynamicFavouriteActivity.this)
							.getUserId()))));
			if (isRefresh) {
				values.add(new BasicNameValuePair("pageNo", "1"));
			} else {
				// The next page follows from the rows held: with 23 rows, 23 / 10 + 1 asks for
				// page 3.
				values.add(new BasicNameValuePair("pageNo", String
						.valueOf((dynamics.size() / PAGE_SIZE) + 1)));
			}
			String response = ApiClient.postRequest(ApiUrls.dynamicFavList,
					values);
			List<Dynamic> newDynamics = new ArrayList<Dynamic>();
			String json = null;
			try {
				// records is read only when handleResponseCode accepts the response; otherwise
				// json stays null and the page comes out empty.
				if (SessionManager.getInstance().handleResponseCode(
						DynamicFavouriteActivity.this, response)) {
					JSONObject jsonObj = new JSONObject(response);
					json = jsonObj.getString("records");
				}
				if (StringUtil.isNotEmpty((Object) json))
					newDynamics = JsonParser.getInstance().parseDynamics(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A short or empty page, including one from a failed request, marks the end of the
			// list.
			if (newDynamics.size() < PAGE_SIZE) {
				hasMore = false;
			}
			if (isRefresh) {
				replace = true;
				loaded = newDynamics;
				// The raw records string is cached, not the parsed Dynamic objects.
				if (StringUtil.isNotEmpty((Object) json)) {
					saveNewDynamics(json);
				}
			} else {
				loaded = newDynamics;
				if (StringUtil.isNotEmpty((Object) json)) {
					saveNewDynamics(json);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (replace) {
				dynamics.clear();
			}
			// After a deleted row the same page comes again; rows already held are skipped.
			for (Dynamic dynamic : loaded) {
				if (!dynamics.contains(dynamic)) {
					dynamics.add(dynamic);
				}
			}
			try {
				if (adapter == null) {
					adapter = new DynamicListAdapter(
							DynamicFavouriteActivity.this, dynamics);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Uses the same formula as the request, so holding 20 rows stores page 3.
				int pageNo = (dynamics.size() / PAGE_SIZE) + 1;
				AppPrefs.saveLongValue(DynamicFavouriteActivity.this,
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(DynamicFavouriteActivity.this,
						AppConstants.LIST_COUNT_KEY, dynamics.size());
				// An empty result hides the list view itself, not only its rows.
				if (dynamics != null && dynamics.size() > 0) {
					errorText.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
				} else {
					errorText.setText(R.string.load_no_data);
					errorText.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMore);
				updateLastUpdatedTime();
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Codes 1 and 2 return an edited Dynamic under "bean". The held row with the same
			// dynId is replaced, and then removed if isDelete is set. Any other code is posted
			// again as a DialogEvent.
			if (requestCode == 1 || requestCode == 2) {
				Dynamic obj = (Dynamic) data.getSerializableExtra("bean");
				if (obj != null) {
					for (int index = 0; index < dynamics.size(); index++) {
						if (dynamics.get(index).getDynId()
								.equals(obj.getDynId())) {
							dynamics.set(index, obj);
							break;
						}
					}
					if (data.getBooleanExtra("isDelete", false)) {
						for (int index = 0; index < dynamics.size(); index++) {
							if (dynamics.get(index).getDynId()
									.equals(obj.getDynId())) {
								dynamics.remove(index);
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				EventBus.getDefault()
						.post(new DialogEvent(requestCode, resultCode, data));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateLastUpdatedTime() {
		// Header label in month-day hour:minute form.
		String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(
				System.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(label);
	}

	private void saveNewDynamics(String json) {
		try {
			// Each record keeps its dynId, its type and its full JSON, which onCreate and the
			// offline refresh parse back into Dynamic.
			JSONArray jsonArray = new JSONArray(json);
			newDynamics = new ArrayList<NewDynamic>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NewDynamic newDynamic = new NewDynamic();
				newDynamic.setDynId(jsonObject.getInt("dynId"));
				newDynamic.setDynJson(jsonObject.toString());
				newDynamic.setType(jsonObject.getInt("type"));
				newDynamics.add(newDynamic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// a refresh replaces the cached list, loading more appends to it
		if (isRefresh) {
			DynamicDao.getInstance(DynamicFavouriteActivity.this).saveAll(
					newDynamics, 7, userId,
					true);
		} else {
			DynamicDao.getInstance(DynamicFavouriteActivity.this).saveAll(
					newDynamics, 7, userId,
					false);
		}
	}
}
