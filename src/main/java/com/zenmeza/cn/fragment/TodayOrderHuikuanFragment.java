/*
 * Lists orders for a date or period chosen in the host TodayOrderHuikuanActivity, with
 * pull-to-refresh and scroll paging. Arguments supply the target userId, the selected time, type
 * and oldCheck; parseSelectTime turns the selected time into the type, year, period and day query
 * fields. OrderLoadTask sends those fields with the logged-in user's id and a page number, then
 * merges the result into orderList; the adapter is created on the first result. onResume reloads
 * only while the HUIKUAN_CHECK_KEY preference is 0, every finished load stores 1 there, and
 * AgreementBean events force a reload.
 */
package com.zenmeza.cn.fragment;

import de.greenrobot.event.EventBus;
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
import com.zenmeza.cn.activity.TodayOrderHuikuanActivity;
import com.zenmeza.cn.activity.order.NewAgreementDetailActivity;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.adapter.OrderAgreeHistoryAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.AgreementBean;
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

public class TodayOrderHuikuanFragment extends Fragment implements View.OnClickListener,ScrollStateCallBack {
	private TextView errorView;
	ListView orderListView;
	OrderAgreeHistoryAdapter orderAdapter = null;
	TextView countView;
	private List<Order> orderList;
	private PullToRefreshListView pullRefreshList;
	/**
	 * Set by a cast in onAttach, so the fragment can only attach to a TodayOrderHuikuanActivity;
	 * any other host throws ClassCastException.
	 */
	private TodayOrderHuikuanActivity activity;
	private int totalCount = 0;
	private final int pageSize = 10;//每页10条
	boolean hasMoreData = true;
	/**
	 * True for a pull-down that asks for page 1 and replaces the list; false for a scroll-load
	 * that appends. The task reads it when building its request and again when the result arrives.
	 */
	boolean isRefreshing = true;
	private String userId = null;
	private String oldCheck;
	/**
	 * Read from the arguments, but parseSelectTime assigns it in every branch, so the request
	 * always carries the value derived from the selected time.
	 */
	private String type = null;
	private String year = null;
	private String period = null;
	private String day = null;
	private String selectTime = null;

	private User user = null;

	View rootView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_myordercheck_top, null);
		// Guarded because onCreateView can run again for the same instance while the registration
		// from the first call lasts until onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		Bundle bundle = getArguments();
		userId = bundle.getString("userId");
		selectTime = bundle.getString("selecttime");
		type = bundle.getString("type");
		oldCheck = bundle.getString("oldCheck");
		// Must run before any load because the request reads type, year, period and day; a missing
		// "selecttime" argument makes it throw.
		parseSelectTime();
		// Cleared so the first result for this new view builds an adapter bound to the new
		// orderList and list view.
		orderAdapter = null;
		orderList = new ArrayList<>();
		initViews(rootView);
		return rootView;
	}

	public void onEventMainThread(AgreementBean agreement) {
		pullRefreshList.doPullRefreshing(true, 500);
	}

	void initViews(View v){
		// Read once per view; fetchOrders uses this user's id as the first request field.
		user = UserLoginDao.getInstance(activity).getUser();
		countView = (TextView) v.findViewById(R.id.order_list_count);
		countView.setText("共有" + 0 + "条数据");
		errorView = (TextView) v.findViewById(R.id.tv_order_error);
		pullRefreshList = (PullToRefreshListView) v.findViewById(R.id.lv_order_list);
		pullRefreshList.setPullRefreshEnabled(true);
		pullRefreshList.setPullLoadEnabled(false);
		pullRefreshList.setScrollLoadEnabled(true);
		pullRefreshList.setListViewScrollStateCallBack(this);

		orderListView = pullRefreshList.getRefreshableView();

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position,
									long id) {
				if(orderList != null && orderList.size() > 0){
					// orderType 1 opens the order detail on tab 0, orderType 2 opens the agreement
					// detail, and any other type does nothing.
					Order order = (Order) orderAdapter.getItem(position);
					if(order != null){
						int orderType = order.getOrderType();
						if(orderType == 1){
							String orderId = order.getOrderId();
							Intent intent = new Intent(activity,NewOrderDetailActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("tab", 0);
							startActivity(intent);
							// The detail title depends on EMPTY_VALUE_3 (the list type): "2" gives one title and
							// any other value gives the other.
							if(AppConstants.EMPTY_VALUE_3.equals("2")){
								AppConstants.EMPTY_VALUE_2 = "我的订单详情";
							}else{
								AppConstants.EMPTY_VALUE_2 = "历史订单详情";
							}
						}else if(orderType == 2){
							String orderId = order.getOrderId();
							Intent intent = new Intent(activity,NewAgreementDetailActivity.class);
							intent.putExtra("orderId", orderId);
							startActivity(intent);
						}
					}
				}
			}
		});

		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = true;
				hasMoreData = true;
				// 判断网络
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)){
					// No params are passed; fetchOrders reads the fragment's fields directly.
					new OrderLoadTask().execute();
				}else{
					// Without a network the list is hidden and the error shown, but orderList
					// keeps its rows.
					countView.setText("共有" + 0 + "条数据");
					errorView.setText(R.string.net_error);
					errorView.setVisibility(View.VISIBLE);
					pullRefreshList.setVisibility(View.GONE);
					pullRefreshList.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = false;
				if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
					new OrderLoadTask().execute();
				} else {
					pullRefreshList.onPullUpRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (TodayOrderHuikuanActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// While the stored flag is 0, each resume starts a refresh. Once any load has finished it
		// is 1, and later resumes skip the reload until it is stored as 0 again.
		long hkCheckKey = AppPrefs.getLongValue(activity, AppConstants.HUIKUAN_CHECK_KEY);
		if(hkCheckKey == 0){
			pullRefreshList.doPullRefreshing(true, 500);
		}
	}

	public class OrderLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return fetchOrders(params);
		}
		@Override
		protected void onPostExecute(String result) {
			showOrders(result);
		}
		protected String fetchOrders(String... params){
			// Page number is 1 on a refresh, otherwise orderList.size() / pageSize + 1, e.g. 10
			// loaded rows request page "2".
			return ApiRequests.queryReportByDateAv(user.getUserId(), userId, type, year, period, day, String.valueOf((isRefreshing ? 0 : orderList.size())/pageSize + 1), oldCheck);
		}

		protected void showOrders (String result) {
			try {
				// The response check is inside the try, so the finally block also runs for a
				// rejected response: the paging state is saved and the load is marked done even
				// though no rows changed.
				if (SessionManager.getInstance().handleResponseCode(activity, result)) {
					JSONObject json = new JSONObject(result);
					Gson gson = new Gson();
					// Kept in a field and shown as the total across all pages.
					totalCount = Integer.parseInt(json.getString("num"));
					List<Order> orders = gson.fromJson(
							json.getString("list"),
							new TypeToken<List<Order>>(){}.getType()
					);

					// A null list leaves rows, count and visibility unchanged; a list shorter than
					// pageSize ends paging.
					if(orders != null){
						if(orders.size() < pageSize){
							hasMoreData = false;
						}
						if(isRefreshing){
							orderList.clear();
						}
						orderList.addAll(orders);
						// Built on the first non-null result; later results only notify the
						// existing adapter, which holds the same orderList.
						if(orderAdapter == null){
							orderAdapter = new OrderAgreeHistoryAdapter(activity,orderList);
							orderListView.setAdapter(orderAdapter);
						}else{
							orderAdapter.notifyDataSetChanged();
						}
						countView.setText("共有" + totalCount + "条数据");
						errorView.setVisibility(View.GONE);
						pullRefreshList.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally {
				int listPageNo = (isRefreshing ? 0 : orderList.size()) / pageSize + 1;
				AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, listPageNo);
				AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, orderList.size());
				// Marks the load as done, so onResume skips its automatic refresh afterwards.
				AppPrefs.saveLongValue(activity, AppConstants.HUIKUAN_CHECK_KEY, 1);
				pullRefreshList.onPullUpRefreshComplete();
				pullRefreshList.onPullDownRefreshComplete();
				pullRefreshList.setHasMoreData(hasMoreData);
			}
		}
	}

	@Override
	public void onScrollState(int scrollState) {

	}

	private void parseSelectTime(){
		// Text with "年" is a year-based period: the part before it becomes year and the rest
		// becomes period. For example "3季度" becomes "3quarter", "5月" becomes "5", and "全" means
		// the whole year with a null period. Nothing after "年" leaves no second split element, and
		// spl[1] throws.
		if(selectTime.contains("年")){
			type = "1";
			String[] spl = selectTime.split("年");
			year = spl[0];
			period = spl[1];
			if(period.equals("1季度")){
				period = "1quarter";
			}else if(period.equals("2季度")){
				period = "2quarter";
			}else if(period.equals("3季度")){
				period = "3quarter";
			}else if(period.equals("4季度")){
				period = "4quarter";
			}else if(period.equals("全")){
				type = "1";
				period = null;
			}else{
				// Any other text after "年" is treated as a month, and the "月" is removed.
				period = period.replaceAll("月", "");
			}
		}else{
			// Otherwise the text must have three "-"-separated parts, which become year, period
			// and day; fewer parts throw ArrayIndexOutOfBoundsException.
			type = "0";
			String[] spl = selectTime.split("-");
			year = spl[0];
			period = spl[1];
			day = spl[2];
		}
	}
}
