/*
 * Shows a paged list of promotions in state SEARCH_STATE_2 for the current user, and loads more
 * pages as the list is scrolled. setupListeners wires the refresh callbacks and starts the first
 * load. Each callback starts a LoadDownAllPromoteTask, which posts userId, state and pageNo in the
 * background and passes the parsed PromoteBean to showPromotes on the UI thread. The callbacks and
 * the task share the promotes list, the adapter and the refreshing and hasMoreData flags, so
 * refreshing decides whether a page replaces the list or is appended to it.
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
import com.zenmeza.cn.activity.sales.SalesDownAllManagerActivity;
import com.zenmeza.cn.adapter.AuditSalesAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.PromoteBean;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("InflateParams")
public class SalesDownAllListFragment extends Fragment {
	private ListView listView;
	private PullToRefreshListView refreshList;
	private TextView listCountView;
	private TextView errorView;

	private AuditSalesAdapter adapter;
	private LoadingDialog loadingDialog;
	/**
	 * Set in onAttach by casting the host, so this fragment can only be attached to a
	 * SalesDownAllManagerActivity; any other host throws ClassCastException.
	 */
	private SalesDownAllManagerActivity salesActivity;

	/**
	 * The adapter wraps this list, so it is cleared and appended in place, never reassigned, once
	 * the adapter exists.
	 */
	private List<Promote> promotes = null;
	//固定大小
	private final int pageSize = 10;
	
	// 是否有跟多数据
	private boolean hasMoreData = true;
	// 是否初始化刷新数据
	private boolean refreshing = true;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		salesActivity = (SalesDownAllManagerActivity) activity;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resetting both when the view is rebuilt makes showPromotes create a new adapter for the
		// new ListView instead of notifying one bound to the old view.
		adapter = null;
		promotes = new ArrayList<Promote>();
		return inflater.inflate(R.layout.frag_sales_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listCountView = (TextView) view.findViewById(R.id.tv_sales_listcount);
		errorView = (TextView) view.findViewById(R.id.tv_sales_error);
		refreshList = (PullToRefreshListView) view.findViewById(R.id.lv_sales_list);
		view.findViewById(R.id.ll_sales_bottom).setVisibility(View.GONE);
		// Pulling is turned off; the first page comes from doPullRefreshing below and later pages
		// load only by scrolling to the end.
		refreshList.setPullRefreshEnabled(false);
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
					// A refresh resets hasMoreData and, with refreshing true, asks for page 0 /
					// pageSize + 1 = 1.
					hasMoreData = true;
					refreshing = true;
					new LoadDownAllPromoteTask().execute(UserCache.getUser(
							salesActivity).getUserId(), Promote.SEARCH_STATE_2,
							String.valueOf((refreshing ? 0 : promotes.size()) / pageSize + 1));
				} else {
					// When offline on refresh, the error text is shown under the list and the
					// count shows what is already loaded.
					listCountView.setText("共有" + promotes.size() + "条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					refreshList.setVisibility(View.VISIBLE);
					salesActivity.updateTitle("" + promotes.size());
					// Ends the refresh indicator here, since no task runs to end it in
					// showPromotes.
					refreshList.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (NetworkUtil.getInstance().checkNetworkOrToast(salesActivity)) {
					refreshing = false;
					// The next page is derived from the items held: with 20 promotes loaded, 20 /
					// 10 + 1 = 3.
					new LoadDownAllPromoteTask().execute(UserCache.getUser(
							salesActivity).getUserId(), Promote.SEARCH_STATE_2,
							String.valueOf((refreshing ? 0 : promotes.size()) / pageSize + 1));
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
				// The clicked row's Promote supplies the id passed to NewSalesDetailActivity as
				// the PID extra.
				Promote promote = (Promote) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("PID", promote.getPromoteId());
				intent.setClass(salesActivity, NewSalesDetailActivity.class);
				intent.putExtra("result_name", "促销列表");
				startActivity(intent);
			}
		});

		// 加载数据
		refreshList.doPullRefreshing(true, 500);
	}

	/** 异步网络请求任务 **/
	private class LoadDownAllPromoteTask extends AsyncTask<String, String, PromoteBean> {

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
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("userId", params[0]));
			nvps.add(new BasicNameValuePair("state", params[1]));
			nvps.add(new BasicNameValuePair("pageNo", params[2]));

			String responseText = null;
			// A failing request is only printed and leaves responseText null;
			// handleResponseWithDialog then decides, and a false result makes the task return
			// null.
			try {
				responseText = ApiClient.postRequest(
						ApiUrls.promateMyChildUserList, nvps);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (SessionManager.getInstance().handleResponseWithDialog(
					salesActivity, responseText, loadingDialog)) {
				return (new Gson()).fromJson(responseText, PromoteBean.class);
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
					// A page shorter than pageSize, such as 7 of 10, is taken as the last one;
					// hasMoreData stays false until a pull-down refresh resets it.
					if (list.size() < pageSize) {
						hasMoreData = false;
					}

					// A refresh replaces the list; a scroll load keeps the old items and appends.
					if (refreshing) {
						promotes.clear();
					}

					promotes.addAll(list);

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
				// Runs even when bean is null or the handling threw. The saved page number is the
				// next page to fetch: 1 after a refresh, 20 / 10 + 1 = 3 after a scroll load that
				// leaves 20 items.
				int pageNo = (refreshing ? 0 : promotes.size()) / pageSize + 1;

				AppPrefs.saveLongValue(salesActivity,
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(salesActivity,
						AppConstants.LIST_COUNT_KEY, promotes.size());

				// Both completion calls are made because the task does not record which gesture
				// started it.
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				refreshList.setHasMoreData(hasMoreData);
				updateLastUpdateTime();

				// With no bean, the count text and title show 0, not the number of items still on
				// screen.
				listCountView.setText("共有"
						+ (bean == null ? String.valueOf(0) : bean.getTotal())
						+ "条数据");
				salesActivity.updateTitle((bean == null ? String.valueOf(0) : bean
						.getCount()) + "");
			}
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
}
