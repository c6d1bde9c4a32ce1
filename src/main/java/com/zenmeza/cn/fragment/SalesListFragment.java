/*
 * Shows a paged list of promotions in state SEARCH_STATE_4 for the current user, narrowed to the
 * host's selected customer when one is set, with pull-down refresh and scroll loading. Each
 * refresh callback starts a LoadPromoteTask that requests one page through
 * ApiRequests.queryCustomerStatePage, and showPromotes merges the result into the shared promotes
 * list and adapter. The fragment listens on the default EventBus from view creation until
 * onDestroy, and a StageStatistic event with count 41 reloads the list.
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

public class SalesListFragment extends Fragment {
	private ListView listView;
	private PullToRefreshListView refreshList;
	private TextView listCountView;
	private TextView errorView;

	private AuditSalesAdapter adapter;
	/**
	 * Set in onAttach by casting the host, so only a SalesManagerActivity can host this fragment;
	 * it also supplies the selected customer through getCustom.
	 */
	private SalesManagerActivity salesActivity;

	private List<Promote> promotes = null;

	// 是否有跟多数据
	private boolean hasMoreData = true;
	// 是否初始化刷新数据
	private boolean refreshing = true;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		salesActivity = (SalesManagerActivity) activity;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		adapter = null;
		promotes = new ArrayList<Promote>();
		// The guard stops a rebuilt view from registering the same fragment twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		View view = inflater.inflate(R.layout.frag_sales_list, null);
		return view;
	}

	// 更新视图
	public void onEventMainThread(StageStatistic event) {
		// Only this count starts a reload; any other StageStatistic event is ignored.
		if (event.getCount() == 41) {
			refreshList.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listCountView = (TextView) view.findViewById(R.id.tv_sales_listcount);
		errorView = (TextView) view.findViewById(R.id.tv_sales_error);

		refreshList = (PullToRefreshListView) view
				.findViewById(R.id.lv_sales_list);
		// Pull-down refresh is enabled; further pages still load only by scrolling to the end.
		refreshList.setPullRefreshEnabled(true);
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		listView = refreshList.getRefreshableView();

		setupListeners();
	}

	private void setupListeners() {
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (NetworkUtil.getInstance().checkNetworkOrToast(salesActivity)) {
					refreshing = true;
					hasMoreData = true;
					// With refreshing just set, the page is 0 / 10 + 1 = 1; an empty custId is
					// sent when the host has no customer selected.
					new LoadPromoteTask()
							.execute(UserCache.getUser(salesActivity)
									.getUserId(), salesActivity.getCustom() == null ? "" : 
										salesActivity.getCustom().getCustId(),
									Promote.SEARCH_STATE_4,
									String.valueOf((refreshing ? 0 : promotes
											.size())
											/ 10 + 1));
				} else {
					listCountView.setText("共有" + promotes.size() + "条数据");
					salesActivity.updateTitle("" + promotes.size());
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					// An offline refresh hides the list behind the error text, and showPromotes
					// makes it visible again after the next successful load.
					refreshList.setVisibility(View.GONE);
					refreshList.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (NetworkUtil.getInstance().checkNetworkOrToast(salesActivity)) {
					refreshing = false;
					// The next page comes from the items held, at a fixed page size of 10: 30
					// items give 30 / 10 + 1 = 4.
					new LoadPromoteTask()
							.execute(UserCache.getUser(salesActivity)
									.getUserId(), salesActivity.getCustom() == null ? "" : 
										salesActivity.getCustom().getCustId(),
									Promote.SEARCH_STATE_4,
									String.valueOf((refreshing ? 0 : promotes
											.size())
											/ 10 + 1));
				} else {
					listCountView.setText("共有" + promotes.size() + "条数据");
					salesActivity.updateTitle("" + promotes.size());
					refreshList.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Promote promote = (Promote) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("PID", promote.getPromoteId());
				intent.setClass(getActivity(), NewSalesDetailActivity.class);
				// The label passed to the detail screen depends on whether a customer is selected.
				intent.putExtra("result_name", salesActivity.getCustom() == null ? "我的促销":"客户促销");
				startActivity(intent);
			}
		});

		// 加载数据
		refreshList.doPullRefreshing(true, 500);
	}

	/** 异步网络请求任务 **/
	private class LoadPromoteTask extends
			AsyncTask<String, String, PromoteBean> {

		@Override
		protected PromoteBean doInBackground(String... params) {
			return fetchPromotes(params);
		}

		@Override
		protected void onPostExecute(PromoteBean result) {
			showPromotes(result);
		}

		/** 请求促销列表 **/
		protected PromoteBean fetchPromotes(String... params) {
			String result = ApiRequests.queryCustomerStatePage(params[0], params[1],
					params[2], params[3]);
			// A rejected response gives null, which showPromotes handles by leaving the list
			// unchanged and showing counts of 0.
			if (SessionManager.getInstance().handleResponseSilently(salesActivity, result)) {
				return (new Gson()).fromJson(result, PromoteBean.class);
			} else {
				return null;
			}
		}

		/** 加载完成视图显示 **/
		protected void showPromotes(PromoteBean bean) {
			try {
				if (bean != null) {
					List<Promote> list = bean.getList();

					errorView.setVisibility(View.GONE);
					// Undoes the hiding done by an offline pull-down refresh.
					refreshList.setVisibility(View.VISIBLE);

					if (refreshing) {
						promotes.clear();
					}

					// Fewer than 10 items marks the last page; only a pull-down refresh sets
					// hasMoreData back to true.
					if (list.size() < 10) {
						hasMoreData = false;
					}

					promotes.addAll(list);

					// The adapter is created on the first successful load and only notified
					// afterwards, since it already wraps promotes.
					if (adapter == null) {
						adapter = new AuditSalesAdapter(salesActivity,
								promotes);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Saves the next page to fetch, which is 1 after a refresh, together with the
				// number of items now held.
				int pageNo = (refreshing ? 0 : promotes
						.size()) / 10 + 1;

				AppPrefs.saveLongValue(salesActivity,
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(salesActivity,
						AppConstants.LIST_COUNT_KEY, promotes.size());

				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				refreshList.setHasMoreData(hasMoreData);
				updateLastUpdateTime();
			}

			// These run after the try block ends, so with a null bean they still show 0 for both
			// the count and the title.
			listCountView.setText("共有"
					+ (bean == null ? String.valueOf(0) : bean.getTotal())
					+ "条数据");
			salesActivity.updateTitle((bean == null ? String.valueOf(0) : bean
					.getCount()) + "");
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void updateLastUpdateTime() {
		String time = new SimpleDateFormat("MM-dd HH:mm")
				.format(new Date(System.currentTimeMillis()));

		refreshList.setLastUpdatedLabel(time);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreateView, so events stop reaching a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
	}
}
