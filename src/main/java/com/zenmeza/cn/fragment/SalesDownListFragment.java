/*
 * Shows a paged, pull-to-refresh list of promotions for the user id read from
 * AppPrefs.getXiashuUserId, keeping a count label and the host activity's title in step with each
 * response. A pull-down, including the one started automatically in setupListeners, reloads page
 * 1, and scrolling to the end appends the next page. Both start a PromoteLoadTask: it calls
 * ApiRequests.queryCustomerStatePage off the main thread, then merges the reply into the promotes
 * list that the adapter wraps. The listeners write isRefreshing and hasMoreData and the task reads
 * them, so their values when the task finishes decide whether the list is replaced and whether
 * loading more stays enabled.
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
import com.zenmeza.cn.activity.sales.SalesDownManagerActivity;
import com.zenmeza.cn.adapter.AuditSalesAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.PromoteBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SalesDownListFragment extends Fragment {

	private PullToRefreshListView refreshListView;
	private List<Promote> promotes = null;
	private SalesDownManagerActivity activity;
	private ListView listView;
	private AuditSalesAdapter adapter;
	private TextView listCountView;
	private TextView errorView;
	/**
	 * Used both to work out the next page number and to spot the last page: a reply shorter than
	 * this means there is nothing more to load.
	 */
	private final int pageSize = 10;
	/**
	 * Cleared when a page returns fewer than pageSize items, and passed to the list view after
	 * every load to turn scroll loading on or off.
	 */
	private boolean hasMoreData = true;
	/**
	 * True for a pull-down reload, which replaces the list and asks for page 1. False for a
	 * scroll-to-end load, which appends and asks for the page after the items already held.
	 */
	private boolean isRefreshing = true;
	String userId;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast means this fragment can only be attached to SalesDownManagerActivity, whose
		// updateTitle is called after each load.
		activity = (SalesDownManagerActivity) a;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset on each view creation so the first successful load builds a new adapter over the
		// fresh promotes list, instead of notifying one bound to an earlier ListView.
		adapter = null;
		promotes = new ArrayList<Promote>();
		// Read once here; every request from this view sends this id with an empty customer
		// argument.
		userId = AppPrefs.getXiashuUserId(activity);
		View view = inflater.inflate(R.layout.frag_sales_list, null);
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		listCountView = (TextView) v.findViewById(R.id.tv_sales_listcount);
		errorView = (TextView) v.findViewById(R.id.tv_sales_error);
		View footerView = v.findViewById(R.id.ll_sales_bottom);
		footerView.setVisibility(View.GONE);

		refreshListView = (PullToRefreshListView) v
				.findViewById(R.id.lv_sales_list);
		refreshListView.setPullRefreshEnabled(true);
		// More items load by scrolling to the end of the list, not by a pull-up gesture.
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
								// The page is (0 or the item count) / pageSize + 1. Because
								// isRefreshing was just set to true, it is always 1 here.
								new PromoteLoadTask()
										.execute(userId, "", Promote.SEARCH_STATE_1,
												String.valueOf((isRefreshing ? 0
														: promotes.size())
														/ pageSize + 1));
							} else {
								// When offline, a pull-down shows zero in both the count label and
								// the title and hides the list behind the error view until that
								// view is tapped.
								listCountView.setText("共有0条数据");
								errorView.setText(R.string.net_error);
								errorView.setVisibility(View.VISIBLE);
								activity.updateTitle("0");
								refreshListView.onPullDownRefreshComplete();
								refreshListView.setVisibility(View.GONE);
							}
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (NetworkUtil.getInstance().checkNetworkOrToast(
									activity)) {
								isRefreshing = false;
								hasMoreData = true;
								// isRefreshing is false here, so the page follows from the items
								// already loaded: 20 items gives 20 / 10 + 1 = 3.
								new PromoteLoadTask()
										.execute(userId, "", Promote.SEARCH_STATE_1,
												String.valueOf((isRefreshing ? 0
														: promotes.size())
														/ pageSize + 1));
							} else {
								// When offline, a scroll load only ends the loading state; the
								// items already shown stay.
								refreshListView.onPullUpRefreshComplete();
							}
						}
					});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the detail screen for the tapped promotion, passing its id as PID and
					// a fixed list label as result_name.
					Promote promote = (Promote) adapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("PID",
							promote.getPromoteId());
					intent.setClass(getActivity(), NewSalesDetailActivity.class);
						intent.putExtra("result_name", "促销列表");
					startActivity(intent);
				}
			});
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry shows the list again and starts a pull-down, which runs the same
					// network check and load as a manual pull.
					errorView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					refreshListView.doPullRefreshing(true, 500);
				}
			});
			// Start the first load right away
			refreshListView.doPullRefreshing(true, 500);
	}

	@SuppressLint("SimpleDateFormat")
	private void updateLastUpdatedTime() {
		// The label shows month-day hour:minute of the device clock when the last load finished.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String dateString = mDateFormat.format(new Date(System
				.currentTimeMillis()));
		refreshListView.setLastUpdatedLabel(dateString);
	}

	@Override
	public void onResume() {
		super.onResume();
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
			
			// The params are, in order: user id, customer id, search state, page number.
			json = ApiRequests.queryCustomerStatePage(params[0], params[1],
						params[2], params[3]);
			// Gson parses the body only when handleResponseCode accepts it. Otherwise null reaches
			// showPromotes, which leaves the list untouched but still ends the refresh and shows
			// zero counts.
			return SessionManager.getInstance().handleResponseCode(activity,
					json) ? new Gson().fromJson(json, PromoteBean.class)
					: null;
		}

		protected void showPromotes(PromoteBean promoteBean) {
			try {
				if (promoteBean != null) {
					List<Promote> tempList = promoteBean.getList();
					// A reload drops the old items before adding page 1, so a pull-down does not
					// duplicate entries.
					if (isRefreshing)
						promotes.clear();
					// A short page, including an empty one, marks the end. A full page of exactly
					// pageSize keeps loading enabled even when it was the last.
					if (tempList.size() < pageSize) {
						hasMoreData = false;
					}
					promotes.addAll(tempList);
					// The adapter wraps the promotes list itself, so later loads only call
					// notifyDataSetChanged after changing that list.
					if (adapter == null) {
						adapter = new AuditSalesAdapter(activity,
								promotes);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				// Errors while merging are only logged; the finally block still takes the list out
				// of its loading state.
				e.printStackTrace();
			} finally {
				// Stores the page the next scroll load would request, plus the item count, under
				// shared preference keys. After an append leaves 25 items, this is 25 / 10 + 1 =
				// 3.
				int pageNo = (isRefreshing ? 0 : promotes.size()) / pageSize + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY,
						pageNo);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY,
						promotes.size());
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
				// The label uses the reply's total rather than promotes.size(), so it shows the
				// server's figure even when only some pages are loaded. The title uses the reply's
				// count field.
				listCountView
						.setText("共有" + (promoteBean == null ? 0 : promoteBean.getTotal())
								+ "条数据");
				activity.updateTitle((promoteBean == null ? 0 : promoteBean.getCount())
						+ "");
				updateLastUpdatedTime();
			}

		}
	}

}
