/*
 * Shows a paged, pull-to-refresh list of promotions in state Promote.SEARCH_STATE_4 for the user
 * id stored in AppPrefs, hosted by a SalesDownManagerActivity. A pull-down refresh or a scroll
 * load works out a page number and starts a PromoteLoadTask, which fetches and parses that page
 * off the main thread and then merges it into the promotes list on the main thread. The listeners
 * write the refreshing and hasMore flags, and showResult reads them. After each load, showResult
 * also updates the count label and the host title, and saves the page number and row count.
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

public class PromoteStateFourFragment2 extends Fragment {
	private SalesDownManagerActivity activity;
	private ListView listView;
	private TextView listCountView,errorView;
	private PullToRefreshListView pullListView;
	private AuditSalesAdapter adapter;
	/**
	 * Rows shown in the list; showResult clears or appends to it, then builds the adapter on it or
	 * notifies the existing adapter.
	 */
	private List<Promote> promotes = null;
	/**
	 * Rows per page: a shorter response ends paging, and page numbers are derived from it.
	 */
	private final int pageSize = 10;
	private boolean hasMore = true;
	/**
	 * True when the next result replaces the list (pull-down) and false when it is appended;
	 * showResult reads the value held when the response arrives.
	 */
	private boolean refreshing = true;
	String userId;

	@Override
	public void onAttach(Activity activity) {
		// Cleared at attach and again in onCreateView so a re-created view builds an adapter for
		// its new ListView and list.
		adapter = null;
		super.onAttach(activity);
		// The cast requires a SalesDownManagerActivity host; any other host throws
		// ClassCastException here.
		this.activity = (SalesDownManagerActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		promotes = new ArrayList<Promote>();
		adapter = null;
		// Uses the activity set in onAttach, which runs before this method.
		userId = AppPrefs.getXiashuUserId(activity);
		return inflater.inflate(R.layout.frag_sales_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listCountView = (TextView) view.findViewById(R.id.tv_sales_listcount);
		errorView = (TextView) view.findViewById(R.id.tv_sales_error);
    	view.findViewById(R.id.ll_sales_bottom).setVisibility(View.GONE);
    	pullListView = (PullToRefreshListView) view.findViewById(R.id.lv_sales_list);
        pullListView.setPullRefreshEnabled(true);
        // Only pull-down refresh and scroll loading are switched on for this list.
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        listView = pullListView.getRefreshableView();
        initListeners();
	}
	
	private void initListeners() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					refreshing = true;
					hasMore = true;
					// With refreshing just set to true, this always gives page 1 (0 / 10 + 1).
					int pageNo = (refreshing?0:promotes.size()) / pageSize + 1;
					new PromoteLoadTask().execute(userId,"",Promote.SEARCH_STATE_4,String.valueOf(pageNo));
				}else{
					// Without a network, the list is swapped for the error view with a zero count;
					// tapping that view restores the list and retries.
					listCountView.setText("共有0条数据");
					errorView.setText(R.string.net_error);
					activity.updateTitle("0");
					pullListView.onPullDownRefreshComplete();
					pullListView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					refreshing = false;
					// Resetting hasMore means the setHasMoreData call in showResult reflects only
					// this page's size.
					hasMore = true;
					// The next page comes from the rows already held: 20 rows gives 20 / 10 + 1 =
					// 3, and integer division makes 25 rows give 3 too.
					int pageNo = (refreshing?0:promotes.size()) / pageSize + 1;
					new PromoteLoadTask().execute(userId,"",Promote.SEARCH_STATE_4,String.valueOf(pageNo));
				}else{
					pullListView.onPullUpRefreshComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows come from the adapter, which showResult creates on the first successful
				// load.
				Promote promote = (Promote) adapter.getItem(position);
				Intent intent = new Intent();  
                intent.putExtra("PID", promote.getPromoteId());
                intent.setClass(getActivity(), NewSalesDetailActivity.class);
                intent.putExtra("result_name", "促销列表");  
                startActivity(intent);
			}
		});
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				pullListView.doPullRefreshing(true,500);
			}
		});
		// The first load starts only after setOnRefreshListener, so the refresh listener is in
		// place when it runs.
		pullListView.doPullRefreshing(true,500);
	}
	
    /**更新最后刷新label
     */
    @SuppressLint("SimpleDateFormat")
	private void updateLastUpdatedLabel() {
        String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        pullListView.setLastUpdatedLabel(label);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private class PromoteLoadTask extends AsyncTask<String, Void, PromoteBean>{
		@Override
		protected PromoteBean doInBackground(String... params) {
			return requestPage(params);
		}
		
		@Override
		protected void onPostExecute(PromoteBean b) {
			showResult(b);
		}
		
		protected PromoteBean requestPage(String... params){
			String response = ApiRequests.queryCustomerStatePage(params[0],params[1],params[2],params[3]);
			// A bean is returned only when handleResponseCode accepts the response; otherwise
			// null, which leaves the list as it is and shows zero counts.
			if(SessionManager.getInstance().handleResponseCode(activity, response)){
				return new Gson().fromJson(response, PromoteBean.class);
			}
			return null;
		}
		
		protected void showResult(PromoteBean bean){
			try {
				if(bean!=null){
					// A null list throws here; the catch prints it and the finally block still
					// resets the indicators.
					List<Promote> beans = bean.getList();
					if(refreshing){
						promotes.clear();
					}
					// Fewer than 10 rows marks the last page; hasMore stays false until the next
					// pull or scroll load resets it.
					if(beans.size()<pageSize){
						hasMore = false;
					}
					promotes.addAll(beans);
					if(adapter==null){
						adapter = new AuditSalesAdapter(activity, promotes);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The saved page number is 1 after a refresh; after a scroll load that leaves 30
				// rows, it is 30 / 10 + 1 = 4.
				int pageNo = (refreshing?0:promotes.size()) / pageSize + 1;
				AppPrefs.saveLongValue(activity, 
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity, 
						AppConstants.LIST_COUNT_KEY, promotes.size());
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				pullListView.setHasMoreData(hasMore);
				// The label shows the server's total rather than promotes.size(), and the title
				// shows the bean's count; both fall back to 0 when bean is null.
				listCountView.setText("共有"+(bean==null?0:bean.getTotal())+"条数据");
				activity.updateTitle((bean==null?0:bean.getCount())+""); 
				updateLastUpdatedLabel();
			}
		}
	}
}
