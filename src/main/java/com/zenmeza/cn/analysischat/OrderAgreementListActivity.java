/*
 * Lists contracts and orders for the filter fields inherited from DrillBaseActivity, loading them
 * page by page in a background task. loadData sends userId, the date range, isContainChild and a
 * page number; the response's list is appended to orders, or replaces it on refresh, and is shown
 * through one adapter, while num goes into the title. Tapping a row opens the order or contract
 * detail screen, depending on the order type.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.order.NewAgreementDetailActivity;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.adapter.OrderAgreeHistoryAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 合同和订单列表
 * 
 */
public class OrderAgreementListActivity extends DrillBaseActivity {

	/**
	 * All loaded rows across pages; its size drives the next page number, at 10 rows per page.
	 */
	public List<Order> orders = new ArrayList<Order>();
	OrderAgreeHistoryAdapter orderAdapter = null;
	@Override
	public void setupViews() {
		setTitleText("合同/订单列表");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) { // 点击
				if (orders != null && orders.size() > 0) {
					// Order type 1 opens the order detail on its first tab and sets
					// AppConstants.EMPTY_VALUE_2 to a title chosen by EMPTY_VALUE_3; type 2 opens
					// the contract detail; any other type does nothing.
					Order order = (Order)orderAdapter.getItem(position);
					if (order != null) {
						if (order.getOrderType() == 1) {
							String orderId = order.getOrderId();
							Intent intent = new Intent(context, NewOrderDetailActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("tab", 0);
							startActivity(intent);
							if (AppConstants.EMPTY_VALUE_3.equals("2")) {
								AppConstants.EMPTY_VALUE_2 = "我的订单详情";
							} else {
								AppConstants.EMPTY_VALUE_2 = "历史订单详情";
							}
						} else if (order.getOrderType() == 2) {
							String orderId = order.getOrderId();
							Intent intent = new Intent(context, NewAgreementDetailActivity.class);
							intent.putExtra("orderId", orderId);
							startActivity(intent);
						}

					}
				}
			}

		});
	}

	@Override
	public void loadData() {// 获得各个条件
		new LoadOrdersTask().execute(new String[] {userId,
				startDate, // startDate
				endDate, // endDate
				isContainChild, // isContainChild
				(isRefresh ? "1" : "" + (orders.size() / 10 + 1))// pageno
		});
	}

	public class LoadOrdersTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchOrders(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleOrdersResponse(result);
		}

		protected String fetchOrders(String... params) {
			return ApiRequests.queryOrderStatistics(params[0], params[1], params[2], params[3], params[4]);
		}

		protected void handleOrdersResponse(String result) {
			super.onPostExecute(result);
			if (SessionManager.getInstance().handleResponseCode(OrderAgreementListActivity.this, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int num = jsonObject.getInt("num");
					Gson gson = new Gson();
					List<Order> list = gson.fromJson(jsonObject.getString("list"), new TypeToken<List<Order>>() {
					}.getType());
					if (list != null) {
						// A page shorter than 10 rows is taken as the last one, so hasMoreData
						// turns off for pull-up loading.
						if (list.size() < 10) {// 不满足一页
							hasMoreData = false;
						}
						if (isRefresh) {
							orders.clear();
						}
						orders.addAll(list);
						if (orderAdapter == null) {
							orderAdapter = new OrderAgreeHistoryAdapter(context, orders);
							listView.setAdapter(orderAdapter);
						} else {
							orderAdapter.notifyDataSetChanged();
						}
					}
					setTitleText("合同/订单列表(" + num + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even when JSON parsing fails: it stores the next page number and the
					// row count, e.g. 25 rows and no refresh gives 25 / 10 + 1 = 3, and ends both
					// pull animations.
					int pageNo = (isRefresh ? 0 : orders.size()) / 10 + 1;
					AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
					AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, orders.size()); // 列表项个数
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onPullDownRefreshComplete();
						mPullRefreshListView.onPullUpRefreshComplete();
						mPullRefreshListView.setHasMoreData(hasMoreData);
					}
				}
			} else if (mPullRefreshListView != null) {
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
			}
		}
	}

}
