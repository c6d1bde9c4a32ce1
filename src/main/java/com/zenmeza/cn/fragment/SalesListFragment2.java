/*
 * Lists promotions ten at a time for the logged-in user from UserCache, narrowed to the host
 * activity's customer when getCustom() returns one. A pull-down reloads page 1 and scrolling to
 * the end appends the next page; both run PromoteLoadTask, which fetches through
 * ApiRequests.queryCustomerStatePage off the main thread and then merges into the promotes list
 * shared with the adapter. Reloads also start when listeners are set up, when a StageStatistic
 * event carries 41, and in onResume when the stored SALES_NOT_CHECK_KEY value is 0. The fragment
 * registers with the default EventBus when its view is created and unregisters in onDestroy.
 */
package com.zenmeza.cn.fragment;

import android.annotation.SuppressLint;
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
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.activity.sales.SalesManagerActivity;
import com.zenmeza.cn.adapter.AuditSalesAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.PromoteBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class SalesListFragment2 extends Fragment {

	private PullToRefreshListView refreshListView;
	private List<Promote> promotes = null;
	private SalesManagerActivity activity;
	private ListView listView;
	private AuditSalesAdapter adapter;
	private TextView listCountView;
	private TextView errorView;
	/**
	 * Cleared once a page of fewer than ten items arrives. Only a pull-down sets it back to true;
	 * the scroll-load path leaves it as it is.
	 */
	private boolean hasMoreData = true;
	private boolean isRefreshing = true;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast ties this fragment to SalesManagerActivity, whose getCustom and updateTitle are
		// used throughout.
		activity = (SalesManagerActivity) a;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// EventBus rejects registering the same subscriber twice, so this check matters when the
		// view is recreated while the fragment instance lives on.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		adapter = null;
		promotes = new ArrayList<Promote>();
		View view = inflater.inflate(R.layout.frag_sales_list, null);
		return view;
	}

	// Event 41 asks this list to reload
	public void onEventMainThread(StageStatistic s) {
		// refreshListView is assigned in onViewCreated, so this reload assumes the event arrives
		// only after the view exists.
		if (41 == s.getCount()) {
			refreshListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		listCountView = (TextView) v.findViewById(R.id.tv_sales_listcount);
		errorView = (TextView) v.findViewById(R.id.tv_sales_error);

		refreshListView = (PullToRefreshListView) v
				.findViewById(R.id.lv_sales_list);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		setupListeners();
	}

	private void setupListeners() {

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								activity)) {
							isRefreshing = true;
							hasMoreData = true;
							// The second argument is the customer id, or empty to query without a
							// customer. The page is always 1 here because isRefreshing was just
							// set.
							new PromoteLoadTask()
									.execute(UserCache.getUser(activity).getUserId(),
											(activity.getCustom() == null ? ""
													: activity.getCustom()
															.getCustId()),
											Promote.SEARCH_STATE_1, String
													.valueOf((isRefreshing ? 0
															: promotes.size())
															/ 10 + 1));
						} else {
							// When offline, a pull-down still reports the number of items already
							// held in both the count label and the title, then hides the list
							// behind the error view.
							listCountView.setText("共有" + promotes.size()
									+ "条数据");
							activity.updateTitle("" + promotes.size());
							errorView.setText(R.string.net_error);
							errorView.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
							refreshListView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								activity)) {
							// The page follows from the items held: 30 loaded gives 30 / 10 + 1 =
							// 4.
							isRefreshing = false;
							new PromoteLoadTask()
									.execute(UserCache.getUser(activity).getUserId(),
											(activity.getCustom() == null ? ""
													: activity.getCustom()
															.getCustId()),
											Promote.SEARCH_STATE_1, String
													.valueOf((isRefreshing ? 0
															: promotes.size())
															/ 10 + 1));
						} else {
							listCountView.setText("共有" + promotes.size()
									+ "条数据");
							activity.updateTitle("" + promotes.size());
							// When offline, a scroll load keeps the list visible and only ends the
							// loading state.
							refreshListView.onPullUpRefreshComplete();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Promote promote = (Promote) adapter.getItem(position);
				// Non-zero flag keeps onResume from reloading after returning from details
				AppPrefs.saveLongValue(activity,
						AppConstants.SALES_NOT_CHECK_KEY, 1);
				Intent intent = new Intent();
				intent.putExtra("PID", promote.getPromoteId());
				intent.setClass(getActivity(), NewSalesDetailActivity.class);
				// The label passed to the detail screen depends on whether the host activity has a
				// customer selected.
				intent.putExtra(
						"result_name",
						activity.getCustom() == null ? "我的促销" : "客户促销");
				startActivity(intent);
			}
		});
		// The first load starts as soon as the listeners are in place.
		refreshListView.doPullRefreshing(true, 500);
	}

	@SuppressLint("SimpleDateFormat")
	private void updateLastUpdatedTime() {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String dateString = mDateFormat.format(new Date(System
				.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(dateString);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the flag is 0, this also runs right after the view is first created, following the
		// pull already started in setupListeners.
		if (AppPrefs.getLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY) == 0x0) {
			refreshListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView so the bus holds no reference once the
		// fragment is destroyed.
		EventBus.getDefault().unregister(this);
	}

	private class PromoteLoadTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestPromotes(params);
		}

		@Override
		protected void onPostExecute(Object object) {
			showPromotes((PromoteBean) object);
		}

		protected PromoteBean requestPromotes(String... params) {
			String json = null;
			json = ApiRequests.queryCustomerStatePage(params[0], params[1],
					params[2], params[3]);
			// Uses handleResponseSilently rather than handleResponseCode. A rejected reply yields
			// null and leaves the list as it was.
			return SessionManager.getInstance().handleResponseSilently(activity,
					json) ? new Gson().fromJson(json, PromoteBean.class) : null;
		}

		protected void showPromotes(PromoteBean promoteBean) {
			try {
				if (promoteBean != null) {
					List<Promote> tempList = promoteBean.getList();
					// errorView has no click handler in this fragment, so only a successful reply
					// here undoes the offline state set in onPullDownToRefresh.
					errorView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					if (isRefreshing)
						promotes.clear();
					// The page size is the literal 10 here, matching the page arithmetic in both
					// listeners and below; all four must change together or paging goes out of
					// step.
					if (tempList.size() < 10) {
						hasMoreData = false;
					}
					promotes.addAll(tempList);
					if (adapter == null) {
						adapter = new AuditSalesAdapter(activity, promotes);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The saved page is what the next scroll load would ask for: 1 after a reload,
				// otherwise item count / 10 + 1.
				int pageNo = (isRefreshing ? 0 : promotes.size()) / 10 + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY,
						pageNo);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY,
						promotes.size());
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
				updateLastUpdatedTime();
			}
			// These run after the finally block, so an exception thrown inside it would skip them.
			// The counts come from the reply's total and count fields, or 0 when it is null.
			listCountView.setText("共有"
					+ (promoteBean == null ? 0 : promoteBean.getTotal())
					+ "条数据");
			activity.updateTitle((promoteBean == null ? 0 : promoteBean
					.getCount()) + "");
		}
	}

}
