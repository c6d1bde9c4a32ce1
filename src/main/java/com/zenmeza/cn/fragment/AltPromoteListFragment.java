/*
 * Shows a paged, pull-to-refresh list of promotions of search state SEARCH_STATE_3 for the current
 * user, optionally filtered by the customer the host SalesManagerActivity holds. Pull-down,
 * scrolling to the bottom, a StageStatistic event with count 41, or a resume with a zero
 * SALES_NOT_CHECK_KEY each start a LoadPromotesTask. The task fetches and parses one page off the
 * main thread, then appends it to the shared promotes list on the main thread. The isFirstPage and
 * hasMoreData flags carry state from the refresh listener to the task's result handling. Tapping a
 * row opens NewSalesDetailActivity for that promotion.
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
public class AltPromoteListFragment extends Fragment {

	/**
	 * Set in onAttach by a cast, so attaching to any other activity type throws
	 * ClassCastException; it supplies the user, the optional customer and the title.
	 */
	private SalesManagerActivity salesActivity;
	private PullToRefreshListView refreshListView;
	private TextView countView;
	private ListView listView;
	private TextView errorView;
	private AuditSalesAdapter adapter = null;

	/**
	 * The adapter is built over this same list object, so handleResult changes it in place and
	 * only needs notifyDataSetChanged afterwards.
	 */
	private List<Promote> promotes = null;

	/**
	 * Set false when a page comes back with fewer than 10 rows; only a pull-down resets it to
	 * true.
	 */
	private boolean hasMoreData = true;
	/**
	 * Written by the refresh callbacks before a task starts and read by handleResult to decide
	 * whether to clear the list.
	 */
	private boolean isFirstPage = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		salesActivity = (SalesManagerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A recreated view gets a new ListView, so the adapter is dropped here and rebuilt against
		// it in handleResult.
		adapter = null;
		promotes = new ArrayList<Promote>();
		// onCreateView can run again while the fragment lives, and unregistering happens only in
		// onDestroy, so this guard avoids a second registration.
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

		// Refresh by pulling down, and load the next page by scrolling to the end instead of a
		// pull-up gesture.
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		listView = refreshListView.getRefreshableView();

		initListeners();
	}
	

	public void onEventMainThread(StageStatistic event) {
        // Only a count of exactly 41 reloads the list; other counts are ignored.
        if (41 == event.getCount()) {
            refreshListView.doPullRefreshing(true, 500);
        }
    }

	private void initListeners() {

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (NetworkUtil.getInstance().checkNetworkOrToast(salesActivity)) {

					// Setting isFirstPage first makes the page argument 0 / 10 + 1 = 1.
					isFirstPage = true;
					hasMoreData = true;

					AltPromoteListFragment.LoadPromotesTask task = new AltPromoteListFragment.LoadPromotesTask();
					task.execute(UserCache.getUser(salesActivity).getUserId(),
							salesActivity.getCustom() == null ? "" : salesActivity.getCustom().getCustId(), Promote.SEARCH_STATE_3,
							(isFirstPage ? 0 : promotes.size()) / 10 + 1 + "");
				} else {
					// Offline: keep the rows already loaded, show their count, and replace the
					// list with the network error text.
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

					// The page follows from the rows held: with 20 loaded, 20 / 10 + 1 asks for
					// page 3; with 25 loaded it also gives 3.
					isFirstPage = false;

					AltPromoteListFragment.LoadPromotesTask task = new AltPromoteListFragment.LoadPromotesTask();
					task.execute(UserCache.getUser(salesActivity).getUserId(),
							salesActivity.getCustom() == null ? "" : salesActivity.getCustom().getCustId(), Promote.SEARCH_STATE_3,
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

				// Rows exist only after handleResult has set the adapter, so the adapter is
				// non-null here.
				Promote promote = (Promote) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("PID", promote.getPromoteId());
				intent.setClass(getActivity(), NewSalesDetailActivity.class);
				// The detail screen's label depends on whether a customer is selected.
				intent.putExtra("result_name", salesActivity.getCustom() == null ? "我的促销" : "客户促销");
				startActivity(intent);
			}
		});

		// Starts the first load once the listeners are attached.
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
		// With a zero value every resume reloads from page 1, including the first resume right
		// after the load started in initListeners.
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
	 * doInBackground runs the request on a worker thread; onPostExecute applies the result on the
	 * main thread, where the views and promotes may be touched.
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

			// Arguments are, in order: user id, customer id or empty string, search state, page
			// number.
			String result = ApiRequests.queryCustomerStatePage(args[0], args[1], args[2], args[3]);
			// When the session handler reports failure the raw response is not parsed and null is
			// returned.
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
				// A null result (failed request) skips the list update but still ends the refresh
				// in finally.
				if (result != null) {

					List<Promote> listp = result.getList();

					errorView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);

					// A pull-down replaces the list; a scroll load appends to it.
					if (isFirstPage) {
						promotes.clear();
					}

					// A short page means the server has no further pages, e.g. 7 rows ends
					// loading.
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
				// Any exception while updating is only printed; finally still ends the refresh
				// indicators.
				e.printStackTrace();
			} finally {

				// Computed after appending: a first page gives 1, while 30 rows held after a
				// scroll load give 30 / 10 + 1 = 4.
				int pageNo = (isFirstPage ? 0 : promotes.size()) / 10 + 1;

				AppPrefs.saveLongValue(salesActivity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(salesActivity, AppConstants.LIST_COUNT_KEY, promotes.size());

				// Both completions are called because the same handler serves pull-down and scroll
				// loads.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
				updateLastUpdatedLabel();
			}
			// Uses the server's total and count rather than the local list size; null shows 0.
			countView.setText("共有" + (result == null ? 0 : result.getTotal()) + "条数据");
			salesActivity.updateTitle((result == null ? 0 : result.getCount()) + "");
		}
	}

}
