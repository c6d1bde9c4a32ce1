/*
 * Shows the user's orders in a pull-to-refresh list, fetched with the fixed query argument "1" and
 * loaded ten per page. A pull-down reloads from page one, and scrolling to the end appends the
 * next page. OrderLoadTask makes the request off the main thread, then merges the result into the
 * shared orders list, the adapter, the count label and the stored page preferences. The fields
 * refreshFromStart and hasMore carry state from the refresh listener to the task, so the listener
 * must set them before it starts a task. An EventBus Order event, or a StageStatistic with count
 * 36, starts a fresh pull-down.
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

/**
 * 订单管理
 */
public class OrderCheckAllFragment extends Fragment {
	
	/**
	 * Backing list for the adapter. Each onCreateView replaces it with a new empty list; after
	 * that, only handleResponse clears or appends it.
	 */
	private List<Order> orders;
	// 订单条数
	TextView orderCountView;
	ListView listView;
	OrderListAdapter adapter = null;
	//总订单条数
	private int totalCount = 0;
	View rootView = null;
	/**
	 * Set in onAttach, which runs before onCreateView, so initViews and the task can use it as a
	 * Context. The cast throws ClassCastException if the host is any other activity type.
	 */
	private MyOrderReleseMainActivity activity;
	private User user;
	//错误提示
	private TextView errorView;
	private PullToRefreshListView pullRefreshList;
	
	/** 每页显示条数 */
	private final int pageSize = 10;
	/**
	 * Cleared when a page returns fewer than pageSize orders and reset to true by each pull-down;
	 * every response hands it to setHasMoreData.
	 */
	boolean hasMore = true;
	// 初始状态为true
	boolean refreshFromStart = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //注册EventBus
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//反注册EventBus
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Any posted Order starts a reload from page one, whatever its content. The null check skips
	 * events that arrive before initViews has run.
	 */
	public void onEventMainThread(Order order) {
		if (pullRefreshList != null) {
			pullRefreshList.doPullRefreshing(true, 500L);
		}
	}
	
	/**
	 * 收到代码为36的事件时刷新列表
	 * @param stageStatistic
	 */
	public void onEventMainThread(StageStatistic stageStatistic) {
		// Registration happens in onCreate, so this handler can run before onCreateView has
		// created pullRefreshList; that is why the null check is needed.
		if (stageStatistic.getCount() == 36 && pullRefreshList != null) {
			pullRefreshList.doPullRefreshing(true, 500L);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_myordercheck, null);
		// Resetting the adapter makes the first response after a recreated view build a new
		// adapter on the new list, instead of notifying one built on the old list.
		adapter = null;
		orders = new ArrayList<Order>();

		initViews(rootView);
		return rootView;
	}

	void initViews(View v) {
		// Relies on onAttach having set activity. The user read here supplies the userId for every
		// request.
		user = UserLoginDao.getInstance(activity).getUser();
		orderCountView = (TextView)v.findViewById(R.id.order_list_count);
		errorView = (TextView)v.findViewById(R.id.tv_order_error);
		pullRefreshList = (PullToRefreshListView) v.findViewById(R.id.lv_order_list);
		// Pull-down reloads the list; loading more is driven by scrolling to the end rather than
		// by a pull-up gesture.
		pullRefreshList.setPullRefreshEnabled(true);
		pullRefreshList.setPullLoadEnabled(false);
		pullRefreshList.setScrollLoadEnabled(true);
		listView = pullRefreshList.getRefreshableView();
		orderCountView.setText("共有0条数据");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores clicks while no orders are loaded.
				if (orders == null || orders.size() <= 0) {
					return;
				}
				Order order = (Order) adapter.getItem(position);
				if (order != null) {
					// Stores 1 under ORDER_NOT_CHECK_KEY before opening the detail screen.
					AppPrefs.saveLongValue(activity, AppConstants.ORDER_NOT_CHECK_KEY, 1);
					String orderId = order.getOrderId();
					Intent intent = new Intent(activity, NewOrderDetailActivity.class);
					intent.putExtra("orderId", orderId);
					// Tab 0 is this fragment's value; the other order fragments pass 1 and 2.
					intent.putExtra("tab", 0);
					startActivity(intent);
					// Picks the detail title from EMPTY_VALUE_3 after the activity has been
					// started; both branches overwrite EMPTY_VALUE_2.
					if(AppConstants.EMPTY_VALUE_3.equals("2")){
						AppConstants.EMPTY_VALUE_2 = "我的订单详情";
					}else{
						AppConstants.EMPTY_VALUE_2 = "历史订单详情";
					}
				}
			}
		});
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both flags are set before the task starts. requestOrders reads refreshFromStart
				// to ask for page 1, and handleResponse reads it to decide whether to clear the
				// list.
				refreshFromStart = true;
				hasMore = true;
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					new OrderLoadTask().execute();
				}else{
					// Without network, the count is reset and the list is hidden behind the error
					// text, but the orders themselves are kept.
					orderCountView.setText("共有0条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					pullRefreshList.setVisibility(View.GONE);
					pullRefreshList.onPullDownRefreshComplete();
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// hasMore is left as it is, so a list that has run out stays that way until the
				// next pull-down.
				refreshFromStart = false;
				if(NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					new OrderLoadTask().execute();
				}else{
					pullRefreshList.onPullUpRefreshComplete();
				}
				
			}
		});
		
		// Starts the first load as a pull-down refresh as soon as the views are set up.
		pullRefreshList.doPullRefreshing(true, 500L);
		
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity = (MyOrderReleseMainActivity) activity;
		super.onAttach(activity);
	}
	
	/**
	 * doInBackground runs the network call on a worker thread; onPostExecute applies all list and
	 * view changes on the main thread.
	 */
	public class OrderLoadTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			return requestOrders(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
		
		protected String requestOrders(String... params){
			// The page number is derived from how many orders are held. A pull-down always asks
			// for page 1; with 20 orders loaded, an append asks for 20 / 10 + 1 = page 3.
			String response = ApiRequests.queryStatePageAm(user.getUserId(), 
					String.valueOf((refreshFromStart ? 0 : orders.size()) / pageSize + 1), "1");
			return response;
		}
		
		protected void handleResponse(String response){
			try {
				// Only a response that SessionManager accepts is parsed. Otherwise the list and
				// count stay as they were, and the finally block still runs.
				if(SessionManager.getInstance().handleResponseCode(activity, response)){
					JSONObject object = new JSONObject(response);
	    			// The total in the label comes from the server's num field, not from
	    			// orders.size().
	    			totalCount = Integer.parseInt(object.getString("num"));
					List<Order> list = new Gson().fromJson(object.getString("orderlist")
							, new TypeToken<List<Order>>(){}.getType());
					if(list != null){
						// A short page ends paging, and so does an empty one. For example, with 7
						// orders returned, hasMore becomes false.
						if (list.size() < pageSize) {
			        		hasMore = false;
			        	}
			        	if(refreshFromStart){
			        		// The list is cleared only after a successful parse, so a pull-down
			        		// that fails keeps the old orders on screen.
			        		orders.clear();
			        	}
			    		orders.addAll(list);
			    		// The adapter is created on the first page and reused after that.
			    		if(adapter == null){
			    			adapter = new OrderListAdapter(activity, orders);
			    			listView.setAdapter(adapter);
			    		}else{
			    			adapter.notifyDataSetChanged();
			    		}
			    		orderCountView.setText("共有" + totalCount + "条数据");
			    		errorView.setVisibility(View.GONE);
			    		pullRefreshList.setVisibility(View.VISIBLE);
					}
				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// Recomputed after the merge, so the stored page number reflects the new size. It
				// stores 3 after an append brings the list to 20, and 1 after any pull-down.
				int pageNo = (refreshFromStart ? 0 :  orders.size()) / pageSize + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, orders.size());
				// Both completion calls run because one task serves both pull-down and scroll
				// loads. Being in finally, they run on every outcome, including a JSON parse
				// error.
				pullRefreshList.onPullUpRefreshComplete();
				pullRefreshList.onPullDownRefreshComplete();
				pullRefreshList.setHasMoreData(hasMore);
			}
			
		}
	}
}
