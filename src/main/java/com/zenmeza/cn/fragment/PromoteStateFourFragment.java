/*
 * Shows the current user's promotions in search state 4 as a list inside
 * SalesDownAllManagerActivity, fetched from the server ten at a time on a background AsyncTask. A
 * refresh requests page 1 and replaces the rows. Scrolling to the bottom requests the next page,
 * worked out from how many rows are already held, and appends it. The listeners set the refreshing
 * and hasMore flags on the UI thread, and handleResult reads them after the task finishes to
 * decide whether to clear the list and whether paging can continue. Tapping a row opens the detail
 * screen for that promotion.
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

public class PromoteStateFourFragment extends Fragment{
	
	private TextView countView;
	private TextView errorView;
	private ListView listView;
	private AuditSalesAdapter adapter;
	private PullToRefreshListView refreshListView;
	private SalesDownAllManagerActivity activity;

	/**
	 * Data source for the adapter, recreated in each onCreateView and handed to AuditSalesAdapter
	 * by reference. Clearing or appending here and then calling notifyDataSetChanged is how the
	 * visible rows change.
	 */
	private List<Promote> promotes = null;

	/**
	 * Page length used both to detect the last page and to derive the next page number from the
	 * row count.
	 */
	private final int pageSize = 10;

	private boolean hasMore = true;
	/**
	 * True for a full reload and false for load-more; handleResult reads it to decide whether to
	 * clear promotes before adding the page.
	 */
	private boolean refreshing = true;

	public PromoteStateFourFragment(){
	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException under any other host activity; the activity is later
		// used for network checks, the user id, prefs and updateTitle.
		this.activity = (SalesDownAllManagerActivity) activity;
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reset because the view is rebuilt here. With a null adapter, handleResult builds a new
		// one for the new ListView instead of notifying one bound to the old view.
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
					// refreshing was just set to true, so the page argument is 0 / 10 + 1 = 1.
					new PromoteLoadTask().execute(UserCache.getUser(activity).getUserId(),Promote.SEARCH_STATE_4,
							String.valueOf((refreshing ? 0 : promotes.size()) / pageSize + 1));
				} else {
					// With no network, the rows already held are kept, the error text is shown and
					// the pull-down refresh is closed.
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
					// The page comes from the rows held: with 20 rows, 20 / 10 + 1 = 3.
					new PromoteLoadTask().execute(UserCache.getUser(activity).getUserId(),Promote.SEARCH_STATE_4,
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
				// The detail screen gets the promotion id under PID and a source label under
				// result_name.
				intent.putExtra("PID", promote.getPromoteId());
				intent.setClass(activity, NewSalesDetailActivity.class);
				intent.putExtra("result_name", "促销列表");
				startActivity(intent);
			}
		});
		// Starts a pull-down refresh from code, so the first page is requested through the same
		// path as a user refresh.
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
		 * The arguments are positional strings: user id, search state, page number.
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
			// content is still null if the post threw. It is parsed only when the session manager
			// accepts it; otherwise null is returned.
			if (SessionManager.getInstance().handleResponseCode(activity, content)) {

				PromoteBean result = new Gson().fromJson(content, PromoteBean.class);
				promoteResult = result;
			}
			return promoteResult;
		}

		protected void handleResult(PromoteBean result) {

			try {
				if (result != null) {

					List<Promote> list = result.getList();
					errorView.setVisibility(View.GONE);

					// A page of 7 rows turns hasMore off, while a full page of 10 leaves it
					// unchanged. With exactly 20 rows, a third request that returns 0 rows is what
					// ends paging.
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
				e.printStackTrace();
			} finally {
				
				// After a refresh this is 1; after appending up to 30 rows it is 30 / 10 + 1 = 4,
				// the page the next load-more asks for.
				int pageNo = (refreshing ? 0 : promotes.size()) / pageSize + 1;// 计算页码
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);// 保存页码
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, promotes.size());
				
				// Both completions are called because the task does not record which gesture
				// started it.
				refreshListView.onPullDownRefreshComplete();// 结束刷新
				refreshListView.onPullUpRefreshComplete();// 结束加载
				refreshListView.setHasMoreData(hasMore);// 是否有更多数据
				updateLastUpdatedLabel();// 更新时间

				// A null result shows 0 in both labels while rows already in promotes stay on
				// screen. The label uses the total and the title uses the count.
				countView.setText("共有" + (result == null ? 0 : result.getTotal()) + "条数据");
				activity.updateTitle((result == null ? 0 : result.getCount()) + "");
			}
		}
	}
}
