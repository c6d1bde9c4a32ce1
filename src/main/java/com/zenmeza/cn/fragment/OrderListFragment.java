/*
 * Shows the logged-in user's orders in a paged pull-to-refresh list and opens an order's detail
 * screen on a tapped row. The first load starts when the view is built, and later reloads start on
 * a pull-down or on EventBus events. Each load runs an OrderLoadTask, which fetches a page in the
 * background and merges it into the shared orders list on the main thread. The isRefresh flag
 * chooses between replacing the rows and appending to them, and hasMore tells the list whether
 * scroll loading may continue.
 */
package com.zenmeza.cn.fragment;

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
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.MyOrderReleseMainActivity;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.adapter.OrderListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class OrderListFragment extends Fragment {

	ListView listView;
	OrderListAdapter adapter = null;
	View rootView = null;
	private MyOrderReleseMainActivity activity ;
    /**
     * The adapter holds this same list, so loads modify it in place instead of replacing it.
     */
    private List<Order> orders;
	private User user ;
	/**
	 * Server-reported total from "num", shown in the count label; it can be larger than
	 * orders.size(), the number of rows loaded.
	 */
	private int total = 0; 
    private final int pageSize = 10;	
	TextView orderCountView ;	
	private PullToRefreshListView refreshList;
	private TextView errorView;
	/**
	 * Set by the refresh callbacks before each task starts and read by the task while requesting
	 * and merging.
	 */
	boolean hasMore = true;
	boolean isRefresh = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * An event can arrive before onCreateView has built the list, so the null check skips the
	 * reload in that case.
	 */
	public void onEventMainThread(Order orderCheck) {     	   	  
		if (null != refreshList) {
			refreshList.doPullRefreshing(true, 500);	
		}
	}
	
	public void onEventMainThread(StageStatistic orderCheck) {     	   	  
		// Reloads only for a StageStatistic whose count is 36, and only once the list view exists.
		if (orderCheck.getCount() == 36 && refreshList != null) {
			refreshList.doPullRefreshing(true, 500);	
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_myordercheck, null);
		// A fresh view needs a fresh adapter bound to its new ListView, so the previous adapter
		// and rows are discarded.
		adapter = null;
		orders = new ArrayList<Order>();
		initViews();
		return rootView;
	}

	void initViews() {
		user = UserLoginDao.getInstance(activity).getUser();
		orderCountView = (TextView) rootView.findViewById(R.id.order_list_count);
		orderCountView.setText("共有" + 0 + "条数据");
		errorView = (TextView) rootView.findViewById(R.id.tv_order_error);			
		refreshList = (PullToRefreshListView) rootView.findViewById(R.id.lv_order_list);
		refreshList.setPullRefreshEnabled(true);
		refreshList.setPullLoadEnabled(false);
		refreshList.setScrollLoadEnabled(true);
		listView = refreshList.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (orders == null || orders.size() <= 0) {
					return;
				}
				Order order = (Order) adapter.getItem(position);
				if (null == order) {
					return ;
				}

				String orderId = order.getOrderId();
				Intent intent = new Intent(activity, NewOrderDetailActivity.class);
				intent.putExtra("orderId", orderId);
				// An audit state of 2 opens the detail screen with tab 1; every other state opens
				// it with tab 0.
				if (2 == order.getAuditState()) {
					intent.putExtra("tab", 1);
				} else {
					intent.putExtra("tab", 0);
				}
				startActivity(intent);
				AppConstants.EMPTY_VALUE_2 = "我的订单详情";
				
			}
		});
		
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts from page 1 and clears old rows, and hasMore is reset so
				// scroll loading works again after the list had ended.
				isRefresh = true;
				hasMore = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new OrderLoadTask().execute();
				}else{
					// No task runs without a network, so this branch resets the count, shows the
					// error and ends the indicator itself.
					orderCountView.setText("共有" + 0 + "条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					refreshList.setVisibility(View.GONE);
					refreshList.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new OrderLoadTask().execute();
				}else{
					// The pull-up state must be ended here since no task will end it.
					refreshList.onPullUpRefreshComplete();
				}
			}
		});
		// Starts the first load through the pull-down path once the views are wired.
		refreshList.doPullRefreshing(true, 500);
	}

	@Override
	public void onAttach(Activity activity) {		
		// Any host other than MyOrderReleseMainActivity makes this cast throw ClassCastException.
		this.activity = (MyOrderReleseMainActivity)activity;
		super.onAttach(activity);
	}	

	public class OrderLoadTask extends AsyncTask<String, String, String> {

		protected String requestPage(String... params) {
			// The page is computed from the rows held: with 30 rows, loading more requests 30/10+1
			// = 4, and a refresh always requests 1.
			String startPage = String.valueOf((isRefresh ? 0 : orders.size())/pageSize+1);
			return ApiRequests.queryStatePageAm(user.getUserId(), startPage, "2");			
		}

		
		protected void showPage(String response) {
			try {
				// The body is parsed only if SessionManager accepts the response; the finally
				// block runs either way.
				if (SessionManager.getInstance().handleResponseCode(activity,response)) {
					JSONObject jObject = new JSONObject(response);
					total = Integer.parseInt(jObject.getString("num"));
					Gson gson = new Gson();
					List<Order> list = gson.fromJson(jObject.getString("orderlist"), new TypeToken<List<Order>>() {}.getType());
					if (null != list) {					
						// Fewer than pageSize rows, for example 4, means no further pages, so
						// hasMore becomes false.
						if (list.size() < pageSize) {
							hasMore = false;							
						}
						if (isRefresh) {
							orders.clear();						
						}
						orders.addAll(list);
						// The adapter is created on the first successful load and afterwards only
						// notified, since it wraps the orders list.
						if(adapter == null){
							adapter = new OrderListAdapter(activity, orders );
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						orderCountView.setText("共有" + total + "条数据");
						errorView.setVisibility(View.GONE);
						refreshList.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// Whether the load succeeded or failed, this saves the page number and row count
				// and stops both refresh indicators.
				int pageFlag = isRefresh?0:orders.size();
				int pageNo = pageFlag / pageSize + 1;
				AppPrefs.saveLongValue(activity,AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity,AppConstants.LIST_COUNT_KEY, orders.size());
				refreshList.onPullUpRefreshComplete();
				refreshList.onPullDownRefreshComplete();
				refreshList.setHasMoreData(hasMore);
			}      
		}
		@Override
		protected String doInBackground(String... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showPage(result);
		}
	}

}
