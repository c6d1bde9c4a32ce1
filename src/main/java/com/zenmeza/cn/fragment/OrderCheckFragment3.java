/*
 * Lists orders for the user id passed in the arguments, ten per page, inside a pull-to-refresh
 * list hosted by TheMonthOrderHuikuanActivity. A pull-down, which onResume also starts after 500
 * ms, resets paging and reloads page 1. Scrolling to the end loads the next page, whose number
 * comes from how many orders are already held. OrderLoadTask fetches off the main thread, then
 * parseOrders replaces or extends orders, updates the total label and tells the list whether more
 * pages remain. Tapping a row opens NewOrderDetailActivity for that order.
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
import com.zenmeza.cn.activity.TheMonthOrderHuikuanActivity;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.adapter.OrderAgreeHistoryAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表Fragment
 */
public class OrderCheckFragment3 extends Fragment implements View.OnClickListener, ScrollStateCallBack {
	
	/** 订单list */
	ListView listView;
	/**
	 * Shows "共有N条数据" using the server's total num, not the number of rows held.
	 */
	TextView countTextView;
	
	/**
	 * 下拉刷新ListView
	 */
	private PullToRefreshListView refreshListView;
	/**
	 * 错误提示
	 */
	private TextView errorTextView;
	/**
	 * 访问Activity
	 */
	private TheMonthOrderHuikuanActivity activity;

	/** 已加载的订单列表 */
	private List<Order> orders;
	/** 订单适配器 */
	OrderAgreeHistoryAdapter orderAdapter = null;
	/**
	 *  访问userId
	 */
	private String userId = null;
	// 总条数
	private int totalCount = 0;
	
	View rootView = null;
	
	/** 一页显示项目个数 */
	private final int pageSize = 10;
	/** 是否还有下一页数据 */
	boolean hasMoreData = true;
	/** 是否刷新标识 */
	boolean isRefresh = true;
	
	/** 登录用户 */
	private User loginUser = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_myordercheck_top, null);
		// Arguments with a "userId" are required. That id is sent as the queried user, and the
		// login user is sent as the requester.
		userId = this.getArguments().getString("userId");
		// Cleared so that the first parse after the view is recreated builds an adapter on the new
		// ListView.
		orderAdapter = null;
		orders = new ArrayList<Order>();
		initViews(rootView);
		return rootView;
	}

	void initViews(View view) {
		// Its user id becomes the requester id in fetchOrders; activity must already be attached
		// here.
		loginUser = UserLoginDao.getInstance(activity).getUser();
		countTextView = (TextView) view.findViewById(R.id.order_list_count);
		errorTextView = (TextView) view.findViewById(R.id.tv_order_error);
		
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_order_list);
		refreshListView.setPullRefreshEnabled(true);
		// Next pages load by scrolling to the end rather than by a pull-up gesture.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.setListViewScrollStateCallBack(this);
		
		listView = refreshListView.getRefreshableView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are ignored while no orders are held. Orders are only filled in
				// parseOrders, where the adapter is also created, so this also keeps a null
				// orderAdapter from being used.
				if (orders != null && orders.size() > 0){
					Order order = (Order) orderAdapter.getItem(position);
					if (order != null) {
						String orderId = order.getOrderId();
						Intent intent = new Intent(activity,
								NewOrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("tab", 0);
						startActivity(intent);
						// After the detail screen starts, the shared static EMPTY_VALUE_2 title is
						// set from EMPTY_VALUE_3: "2" selects 我的订单详情 and any other value selects
						// 历史订单详情.
						String orderType = AppConstants.EMPTY_VALUE_3;
						if(orderType.equals("2"))
							AppConstants.EMPTY_VALUE_2 = "我的订单详情";
						else 
							AppConstants.EMPTY_VALUE_2 = "历史订单详情";
					}
				}
			}
		});

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both flags are reset so that fetchOrders asks for page 1 and parseOrders clears
				// the old rows.
				isRefresh = true;
				hasMoreData = true;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					errorTextView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					new OrderLoadTask().execute();
				} else {
					// Offline, the list is hidden behind the error text and the pull is completed
					// so the spinner stops.
					countTextView.setText("共有0条数据");
					errorTextView.setText(R.string.net_error);
					errorTextView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					refreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
				// With isRefresh false, the requested page follows from the orders already held.
				isRefresh = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new OrderLoadTask().execute();
				} else {
					refreshListView.onPullUpRefreshComplete();
				}
			}
		});
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (TheMonthOrderHuikuanActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including a return from the detail screen, reloads page 1 after a 500 ms
		// delay.
		refreshListView.doPullRefreshing(true, 500L);
	}
	
	@Override
	public void onScrollState(int scrollState) {
	}
	
	// 订单任务加载异步任务
	public class OrderLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchOrders(params);
		}

		@Override
		protected void onPostExecute(String result) {
			parseOrders(result);
		}
		
		protected String fetchOrders(String... params){
			String requId = loginUser.getUserId();
			// The page is (held / 10) + 1 with integer division, or 1 on refresh. For example, 20
			// held orders request page 3, and 25 also request page 3.
			return ApiRequests.queryReportSearch(requId, userId, String.valueOf((isRefresh==false ? 
					orders.size() : 0) / pageSize + 1));
		}
		
		protected void parseOrders(String result) {
			try {
				if (SessionManager.getInstance().handleResponseCode(activity, result)) {
					JSONObject json = new JSONObject(result);
					totalCount = Integer.parseInt(json.getString("num"));
					
					//订单信息转化为订单对象
					String ordersJson = json.getString("list");
					Gson gson = new Gson();
					List<Order> orderls = gson.fromJson(ordersJson, 
							new TypeToken<List<Order>>(){}.getType());
				    
					// A null list leaves orders, the adapter and the label as they were.
					if (orderls != null) {
						// A shorter page ends paging, and a last page of exactly pageSize costs one
						// extra empty request.
						if (orderls.size() < pageSize) {
							hasMoreData = false;
						}
						
						// Clearing before the append makes a refresh replace the rows instead of
						// duplicating page 1.
						if (isRefresh) {
							orders.clear();
						}
						orders.addAll(orderls);
						
						// The adapter wraps the same orders list, so after the first page a notify
						// is enough.
						if (orderAdapter==null) {
							orderAdapter = new OrderAgreeHistoryAdapter(activity, orders);
							listView.setAdapter(orderAdapter);
						} else {
							orderAdapter.notifyDataSetChanged();
						}
						countTextView.setText("共有"+totalCount+"条数据");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The finally block runs on every outcome and saves the page the next load would
				// request, plus the held count, under keys that PaymentRecordFragment also writes.
				// After two full pages on scroll this stores 3 and 20; after a refresh the page
				// stored is 1.
				int pageNo = (isRefresh==false ? orders.size() : 0) / pageSize + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, orders.size());
				// One task serves both directions, so both pull states are completed.
				// setHasMoreData then stops scroll loading after a short page.
				refreshListView.onPullUpRefreshComplete();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.setHasMoreData(hasMoreData);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
