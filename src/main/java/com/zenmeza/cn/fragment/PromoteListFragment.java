/*
 * Shows a paged, pull-to-refresh list of promotions of search state SEARCH_STATE_2 for the current
 * user, optionally limited to the customer the host SalesManagerActivity holds. Pulling down,
 * scrolling to the end, a StageStatistic event with count 41, or a resume with a zero
 * SALES_NOT_CHECK_KEY each run a LoadPromotesTask. That task requests and parses one page on a
 * worker thread and appends it to the shared promotes list on the main thread. The isFirstPage and
 * hasMoreData flags pass state from the refresh callbacks to the result handling. Tapping a row
 * opens NewSalesDetailActivity for that promotion.
 */
package com.zenmeza.cn.fragment;

import de.greenrobot.event.EventBus;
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
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class PromoteListFragment extends Fragment {

	/**
	 * Assigned in onAttach by a cast, so any other host activity type throws ClassCastException;
	 * it provides the user, the optional customer and title updates.
	 */
	private SalesManagerActivity salesActivity;
	private PullToRefreshListView refreshListView;
	private TextView countView;
	private ListView listView;
	private TextView errorView;
	private AuditSalesAdapter adapter = null;

	/**
	 * Backs the adapter directly, so handleResult edits it in place and then only calls
	 * notifyDataSetChanged.
	 */
	private List<Promote> promotes = null;

	/**
	 * Cleared when a page has fewer than 10 rows; reset to true only by a pull-down.
	 */
	private boolean hasMoreData = true;
	/**
	 * Set by the refresh callbacks before the task runs, then read by handleResult to choose
	 * between replacing and appending.
	 */
	private boolean isFirstPage = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		salesActivity = (SalesManagerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each new view has a new ListView, so the old adapter is discarded and rebuilt for it in
		// handleResult.
		adapter = null;
		promotes = new ArrayList<Promote>();
		// onCreateView may run several times before onDestroy unregisters, so registration is
		// guarded against repeats.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return inflater.inflate(R.layout.frag_sales_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		countView = (TextView) view.findViewById(R.id.tv_sales_listcount);
		errorView = (TextView) view.findViewById(R.id.tv_sales_error);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_sales_list);

		// Pull down to refresh; the next page loads on scrolling to the end rather than by pulling
		// up.
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		listView = refreshListView.getRefreshableView();

		initListeners();
	}

	public void onEventMainThread(StageStatistic event) {
		// Only an event count of exactly 41 triggers a reload.
		if (41 == event.getCount()) {
			refreshListView.doPullRefreshing(true, 500);
		}
	}

	private void initListeners() {

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (NetworkUtil.getInstance().checkNetworkOrToast(salesActivity)) {

					// isFirstPage is set first so the page argument becomes 0 / 10 + 1 = 1.
					isFirstPage = true;
					hasMoreData = true;

					PromoteListFragment.LoadPromotesTask task = new PromoteListFragment.LoadPromotesTask();
					task.execute(UserCache.getUser(salesActivity).getUserId(),
							salesActivity.getCustom() == null ? "" : salesActivity.getCustom().getCustId(), Promote.SEARCH_STATE_2,
							(isFirstPage ? 0 : promotes.size()) / 10 + 1 + "");
				} else {
					// Without network the loaded rows stay, their count is shown, and the error
					// text replaces the list.
					countView.setText("共有" + promotes.size() + "条数据");
					salesActivity.updateTitle(promotes.size() + "");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					refreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(salesActivity)) {

					// The page comes from the row count: 10 loaded gives 10 / 10 + 1 = 2, and 15
					// loaded also gives 2.
					isFirstPage = false;

					PromoteListFragment.LoadPromotesTask task = new PromoteListFragment.LoadPromotesTask();
					task.execute(UserCache.getUser(salesActivity).getUserId(),
							salesActivity.getCustom() == null ? "" : salesActivity.getCustom().getCustId(), Promote.SEARCH_STATE_2,
							(isFirstPage ? 0 : promotes.size()) / 10 + 1 + "");
				} else {
					countView.setText("共有" + promotes.size() + "条数据");
					salesActivity.updateTitle(promotes.size() + "");
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A row can only be tapped once handleResult has created the adapter.
				Promote promote = (Promote) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("PID", promote.getPromoteId());
				intent.setClass(getActivity(), NewSalesDetailActivity.class);
				// The label passed to the detail screen depends on whether a customer is selected.
				intent.putExtra("result_name", salesActivity.getCustom() == null ? "我的促销" : "客户促销");
				startActivity(intent);
			}
		});

		// Triggers the initial load as soon as the listeners exist.
		refreshListView.doPullRefreshing(true, 500);
	}

	@SuppressLint("SimpleDateFormat")
	private void updateLastUpdatedLabel() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		Date now = new Date(System.currentTimeMillis());
		String nowStr = sdf.format(now);
		refreshListView.setLastUpdatedLabel(nowStr);
	}

	@Override
	public void onResume() {
		super.onResume();
		long needReflash = AppPrefs.getLongValue(salesActivity, AppConstants.SALES_NOT_CHECK_KEY);
		// A zero value reloads page 1 on every resume, the first resume included, right after
		// initListeners started a load.
		if (needReflash == 0) {
			refreshListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The request runs in doInBackground off the main thread; onPostExecute applies it on the main
	 * thread, the only place the views and promotes are changed.
	 */
	private class LoadPromotesTask extends AsyncTask<String, Void, PromoteBean> {

		@Override
		protected PromoteBean doInBackground(String... params) {
			return fetchPromotes(params);
		}

		@Override
		protected void onPostExecute(PromoteBean result) {
			handleResult(result);
		}

		protected PromoteBean fetchPromotes(String... args) {

			// Argument order: user id, customer id or empty string, search state, page number.
			String result = ApiRequests.queryCustomerStatePage(args[0], args[1], args[2], args[3]);
			// If the session handler reports failure, parsing is skipped and the task yields null.
			boolean success = SessionManager.getInstance().handleResponseSilently(salesActivity, result);

			PromoteBean Promote = null;

			if (success) {

				Gson gson = new Gson();
				Promote = gson.fromJson(result, PromoteBean.class);
			}

			return Promote;
		}

		protected void handleResult(PromoteBean result) {

			try {
				// On null nothing in the list changes, but finally still ends the refresh.
				if (result != null) {

					List<Promote> listp = result.getList();

					errorView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);

					// Pull-down replaces the rows; scroll loading adds to them.
					if (isFirstPage) {
						promotes.clear();
					}

					// Fewer than 10 rows, e.g. 4, marks the last page and stops scroll loading.
					if (listp.size() < 10) {
						hasMoreData = false;
					}

					promotes.addAll(listp);

					if (adapter == null) {
						adapter = new AuditSalesAdapter(salesActivity, promotes);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				}
			} catch (Exception e) {
				// Exceptions are printed only; finally still runs and releases the refresh
				// indicators.
				e.printStackTrace();
			} finally {

				// Taken after appending: first page gives 1, and 20 rows after a scroll load give
				// 20 / 10 + 1 = 3.
				int pageNo = (isFirstPage ? 0 : promotes.size()) / 10 + 1;

				AppPrefs.saveLongValue(salesActivity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(salesActivity, AppConstants.LIST_COUNT_KEY, promotes.size());

				// Both are completed since one handler serves pull-down and scroll loads alike.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
				updateLastUpdatedLabel();
			}
			// Shows the server's total and count, not the local list size; a null result shows 0.
			countView.setText("共有" + (result == null ? 0 : result.getTotal()) + "条数据");
			salesActivity.updateTitle((result == null ? 0 : result.getCount()) + "");
		}
	}

}
