/*
 * Lists promotions in state Promote.SEARCH_STATE_3 for the stored user id, page by page, with
 * pull-down refresh and scroll loading. Each listener sets the refreshing flag, derives a page
 * number from the rows already held, and starts a PromoteLoadTask. The task fetches and parses the
 * page in the background, then appends it to or replaces the promotes list on the main thread. It
 * then ends both loading indicators, records the page number and row count in AppPrefs, and
 * updates the count label and the host's title.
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

public class PromoteStateThreeFragment2 extends Fragment {
	private SalesDownManagerActivity activity;
	private ListView listView;
	private TextView listCountView,errorView;
	private PullToRefreshListView pullListView;
	private AuditSalesAdapter adapter;
	private List<Promote> promotes = null;
	/**
	 * Page size that both the page arithmetic and the end-of-data check rely on.
	 */
	private final int pageSize = 10;
	private boolean hasMore = true;
	/**
	 * Chooses between replacing the list and appending to it when showResult runs.
	 */
	private boolean refreshing = true;
	String userId;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		adapter = null;
		userId = AppPrefs.getXiashuUserId(activity);
		// A new list is made for each created view, so a recreated view starts empty and loads
		// page 1 again.
		promotes = new ArrayList<Promote>();
		return inflater.inflate(R.layout.frag_sales_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listCountView = (TextView) view.findViewById(R.id.tv_sales_listcount);
		errorView = (TextView) view.findViewById(R.id.tv_sales_error);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.lv_sales_list);
		// The shared list layout's bottom bar is unused on this screen.
		view.findViewById(R.id.ll_sales_bottom).setVisibility(View.GONE);
        pullListView.setPullRefreshEnabled(true);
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
					hasMore = true;
					refreshing = true;
					// A refresh always asks for page 1, whatever is loaded.
					int pageNo = (refreshing?0:promotes.size()) / pageSize + 1;
					// The argument order (user id, empty filter, state, page) matches what
					// requestPage passes to queryCustomerStatePage.
					new PromoteLoadTask().execute(userId,"",Promote.SEARCH_STATE_3,String.valueOf(pageNo));
				}else{
					listCountView.setText("共有0条数据");
					errorView.setText(R.string.net_error);
					activity.updateTitle("0");
					pullListView.onPullDownRefreshComplete();
					errorView.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// This branch leaves hasMore unchanged, so once a short page has cleared it, only
				// a pull-down refresh sets it back to true.
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					refreshing = false;
					// The page after the rows already held: 10 rows gives 10 / 10 + 1 = 2.
					int pageNo = (refreshing?0:promotes.size()) / pageSize + 1;
					new PromoteLoadTask().execute(userId,"",Promote.SEARCH_STATE_3,String.valueOf(pageNo));
				}else{
					// Offline, the list stays visible and the label and title show the rows
					// already held.
					listCountView.setText("共有"+promotes.size()+"条数据");
					activity.updateTitle(promotes.size()+"");
					pullListView.onPullUpRefreshComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are read back from the adapter, which exists once a load has succeeded.
				Promote promote = (Promote) adapter.getItem(position);
				Intent intent = new Intent();  
                intent.putExtra("PID", promote.getPromoteId());
                intent.setClass(activity, NewSalesDetailActivity.class);
                intent.putExtra("result_name", "促销列表");  
                startActivity(intent);
			}
		});
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				// Retries with the same call that starts the first load.
				pullListView.doPullRefreshing(true,500);
			}
		});
		pullListView.doPullRefreshing(true,500);
	}
	
    /**更新最后刷新label
     */
    @SuppressLint("SimpleDateFormat")
	private void updateLastUpdatedLabel() {
        // Month-day hour:minute in the default locale and time zone.
        String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        pullListView.setLastUpdatedLabel(label);
    }
	
    @Override
    public void onAttach(Activity atv)
    {
    	// The host must be a SalesDownManagerActivity, or this cast throws.
    	activity = (SalesDownManagerActivity) atv;
    	super.onAttach(atv);
    } 

	private class PromoteLoadTask extends AsyncTask<String, Void, PromoteBean>{
		@Override
		protected PromoteBean doInBackground(String... params) {
			// Runs in the background, keeping the network call off the main thread.
			return requestPage(params);
		}
		
		@Override
		protected void onPostExecute(PromoteBean b) {
			showResult(b);
		}
		
		protected PromoteBean requestPage(String... params){
			String response = ApiRequests.queryCustomerStatePage(params[0],params[1],params[2],params[3]);
			// A response that handleResponseCode rejects yields null instead of a parsed bean.
			if(SessionManager.getInstance().handleResponseCode(activity, response)){
				return new Gson().fromJson(response, PromoteBean.class);
			}
			return null;
		}
		
		protected void showResult(PromoteBean bean){
			try {
				if(bean!=null){
					List<Promote> beans = bean.getList();
					// A short page turns off further scroll loading through setHasMoreData.
					if(beans.size()<pageSize){
						hasMore = false;
					}
					if(refreshing){
						promotes.clear();
					}
					promotes.addAll(beans);
					// The adapter is created once per view, on the first non-null result.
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
				// Records 1 after a refresh, otherwise the next page to fetch: 15 rows gives 15 /
				// 10 + 1 = 2.
				int pageNo = (refreshing?0:promotes.size()) / pageSize + 1;
				AppPrefs.saveLongValue(activity, 
						AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity, 
						AppConstants.LIST_COUNT_KEY, promotes.size());
				// Both indicators are ended for either kind of load, including failed or null
				// results.
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				pullListView.setHasMoreData(hasMore);
				updateLastUpdatedLabel();
				listCountView.setText("共有"+(bean==null?0:bean.getTotal())+"条数据");
				activity.updateTitle((bean==null?0:bean.getCount())+""); 
			}
		}
	}
}
