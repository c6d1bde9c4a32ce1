/*
 * Lists the current user's promotions in search state 3 inside SalesDownAllManagerActivity,
 * loading them from the server in pages of ten through a background AsyncTask. A pull-down
 * refresh, including the one fired when the listeners are installed, asks for page 1 and replaces
 * what is shown. Load-more asks for a page derived from the current row count and appends it. The
 * promotes list is shared with the adapter, and the refreshing and hasMore flags carry the
 * listener's intent to the result handler running on the UI thread. A row tap opens the
 * promotion's detail screen.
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

@SuppressLint("InflateParams") public class PromoteStateThreeFragment extends Fragment{

	private TextView countView;
	private TextView errorView;
	private ListView listView;
	private AuditSalesAdapter adapter;
	private PullToRefreshListView refreshListView;
	private SalesDownAllManagerActivity activity;

	/**
	 * Shared with AuditSalesAdapter, so handleResult changes this list in place and notifies the
	 * adapter rather than passing it new data.
	 */
	private List<Promote> promotes = null;

	/**
	 * Ten rows per page; a shorter page marks the end, and the held row count divided by this
	 * gives the next page.
	 */
	private final int pageSize = 10;

	private boolean hasMore = true;
	/**
	 * Selects clear-then-add for a reload or plain append for load-more when the result arrives.
	 */
	private boolean refreshing = true;

	public PromoteStateThreeFragment(){
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host other than SalesDownAllManagerActivity makes this cast throw
		// ClassCastException.
		this.activity = (SalesDownAllManagerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A new view needs a new adapter. Nulling it makes handleResult create one and attach it
		// to the freshly inflated ListView.
		adapter = null;
		promotes = new ArrayList<Promote>(); // 作为adapter的数据源


		View	view = inflater.inflate(R.layout.frag_sales_list, null);
				
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle sis) {
		
		countView = (TextView) v.findViewById(R.id.tv_sales_listcount);
		errorView = (TextView) v.findViewById(R.id.tv_sales_error);
		refreshListView = (PullToRefreshListView) v.findViewById(R.id.lv_sales_list);

		v.findViewById(R.id.ll_sales_bottom).setVisibility(View.GONE);//隐藏底部栏
		refreshListView.setPullRefreshEnabled(false);// 不支持顶部刷新
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);// 支持上拉加载
		listView = refreshListView.getRefreshableView();

		// 对动作（事件）的处理
		initListeners();
	}

	private void initListeners() {

		// 对ListView的操作
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// 刷新，重新加载
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					hasMore = true;
					refreshing = true;
					// The page argument is 1 here, since refreshing is true and the expression
					// becomes 0 / 10 + 1.
					new PromoteLoadTask().execute(UserCache.getUser(activity).getUserId(),Promote.SEARCH_STATE_3,
							String.valueOf((refreshing ? 0 : promotes.size()) / pageSize + 1));
				} else {
					// When offline, the current rows remain, the network error is shown and the
					// pull-down state is ended.
					countView.setText("共有"+promotes.size()+"条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.VISIBLE);
					activity.updateTitle(promotes.size()+"");
					refreshListView.onPullDownRefreshComplete();
				}
			}

			// 上拉，加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					refreshing = false;
					// With 10 rows held this sends 10 / 10 + 1 = 2; with 15 it also sends 2, since
					// integer division drops the remainder.
					new PromoteLoadTask().execute(UserCache.getUser(activity).getUserId(),Promote.SEARCH_STATE_3,
							String.valueOf((refreshing ? 0 : promotes.size()) / pageSize + 1));
				} else {
					countView.setText("共有"+promotes.size()+"条数据");
					activity.updateTitle(promotes.size()+"");
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});

		// 点击某行
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Promote promote = (Promote) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("PID", promote.getPromoteId());
				intent.setClass(activity, NewSalesDetailActivity.class);
				intent.putExtra("result_name", "促销列表");
				startActivity(intent);
			}
		});
		// Triggers the initial load by starting a pull-down refresh programmatically.
		refreshListView.doPullRefreshing(true, 500L);
	}

	@SuppressLint("SimpleDateFormat") private void updateLastUpdatedLabel() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		String time = format.format(date);

		refreshListView.setLastUpdatedLabel(time);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class PromoteLoadTask extends AsyncTask<String, Integer, PromoteBean> {

		@Override
		protected PromoteBean doInBackground(String... promoteInfos) {
			return fetchPromotes(promoteInfos);
		}

		@Override
		protected void onPostExecute(PromoteBean result) {

			handleResult(result);
		}

		/**
		 * Posts userId, state and pageNo, taken in that order from the execute arguments.
		 */
		protected PromoteBean fetchPromotes(String... promoteInfos) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", promoteInfos[0]));
			params.add(new BasicNameValuePair("state", promoteInfos[1]));
			params.add(new BasicNameValuePair("pageNo", promoteInfos[2]));

			String content = null;
			try {
				content = ApiClient.postRequest(ApiUrls.promateMyChildUserList, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			PromoteBean promoteResult = null;
			// A null content, left by a failed post, still goes to the session check. Gson parses
			// the body only if the check returns true.
			if (SessionManager.getInstance().handleResponseCode(activity, content)) {

				PromoteBean result = new Gson().fromJson(content, PromoteBean.class);
				promoteResult = result;
			}
			// A null return reaches handleResult as a failed load.
			return promoteResult;
		}

		protected void handleResult(PromoteBean result) {

			try {
				if (result != null) {

					List<Promote> list = result.getList();
					errorView.setVisibility(View.GONE);

					// Example: 4 rows returned disables further loading; 10 rows keeps it enabled
					// even if no more exist, so the next request finds 0 and ends it.
					if (list.size() < pageSize) {// 如果查询的结果小于页容量,则认为已经是最后一页
						hasMore = false;
					}
					if(refreshing)
						promotes.clear();//刷新的话则清空原始数据
					promotes.addAll(list);//刷新或加载，均把数据集中
					
					if (adapter == null) {
						
						adapter = new AuditSalesAdapter(activity,promotes);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				// Errors while merging the page are printed, and the finally block still runs.
				e.printStackTrace();
			} finally {
				
				// A refresh stores 1; a load-more that leaves 20 rows stores 20 / 10 + 1 = 3.
				int pageNo = (refreshing ? 0 : promotes.size()) / pageSize + 1;// 计算页码
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);// 保存页码
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, promotes.size());
				
				// Closes whichever of the two refresh states the task was started from.
				refreshListView.onPullDownRefreshComplete();// 结束刷新
				refreshListView.onPullUpRefreshComplete();// 结束加载
				refreshListView.setHasMoreData(hasMore);// 是否有更多数据
				updateLastUpdatedLabel();// 更新时间

				// Both labels fall back to 0 when result is null, independent of the rows still
				// listed.
				countView.setText("共有" + (result == null ? 0 : result.getTotal()) + "条数据");
				activity.updateTitle((result == null ? 0 : result.getCount()) + "");
			}
		}
	}
}
