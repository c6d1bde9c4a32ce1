/*
 * Shows a paged list of one customer's past orders and agreements, loaded from the server ten rows
 * at a time. Every load runs through LoadOrdersTask, which the pull-to-refresh listener starts. A
 * pull-down sets isRefresh and resets hasMoreData, so the task fetches page 1 and replaces the
 * rows. A pull-up appends the next page instead. EventBus events carrying an AgreementBean or an
 * Order trigger the same pull-down refresh, so the registration in onCreate must be matched by the
 * unregistration in onDestroy. Tapping a row opens the order or agreement detail screen chosen by
 * the row's order type.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.OrderAgreeHistoryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderHistoryActivity extends BaseActivity {

	Custom custom;
	List<Order> orders;
	OrderAgreeHistoryAdapter adapter;
	PullToRefreshListView pullListView;
	ListView listView;
	LinearLayout emptyLayout;
	TextView countText;

	/**
	 * Total reported by the server in the "num" field and shown in the title; a failed load keeps
	 * the last value.
	 */
	private int orderCount = 0;
	/**
	 * Cleared once a page comes back shorter than pageSize, set again by each pull-down, and
	 * passed to the list after every load.
	 */
	private boolean hasMoreData = true;
	/**
	 * Chooses between replacing the rows with page 1 (true) and appending the next page (false).
	 * The refresh callbacks set it just before starting the task, and it is read again when the
	 * result arrives.
	 */
	private boolean isRefresh = true;

	final int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order_2);
		initBackButton();
		EventBus.getDefault().register(this);
		MainApplication.getInstance().pushActivity(this);

		// The customer passed under "bean" supplies the user and customer ids for every request,
		// so the activity cannot load without this extra.
		custom = (Custom) getIntent().getSerializableExtra("bean");

		orders = new ArrayList<Order>();
		initViews();
	}

	public void onEventMainThread(AgreementBean event) {
		// 刷新合同订单列表
		if (null != pullListView) {
			pullListView.doPullRefreshing(true, 500L);// 手动下拉刷新
		}
	}

	public void onEventMainThread(Order event) {
		// 刷新合同订单列表
		if (null != pullListView) {
			pullListView.doPullRefreshing(true, 500L);// 手动下拉刷新
		}
	}

	private void initViews() {
		emptyLayout = (LinearLayout) this.findViewById(R.id.top);
		countText = (TextView) findViewById(R.id.order_list_count);
		pullListView = (PullToRefreshListView) findViewById(R.id.history_order_list);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {

				// Ignores taps while no rows are loaded, for example before the first page
				// arrives.
				if (null == orders || orders.size() <= 0)
					return;
				Order order = (Order) adapter.getItem(position);
				if (order != null) {
					// Type 1 opens the order detail screen and type 2 the agreement detail screen;
					// any other type does nothing.
					if (order.getOrderType() == 1) {
						String orderId = order.getOrderId();
						Intent intent = new Intent(context,
								NewOrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						AppConstants.EMPTY_VALUE_2 = "订单详情";
					} else if (order.getOrderType() == 2) {
						String orderId = order.getOrderId();
						Intent intent = new Intent(context,
								NewAgreementDetailActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				}
			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								OrderHistoryActivity.this)) {
							hasMoreData = true;
							isRefresh = true;
							new LoadOrdersTask().execute();
						} else {
							// With no network the list is hidden and the empty layout shows the
							// network error. The refresh indicator is closed here because no task
							// will run to close it.
							countText.setText(R.string.net_error);
							emptyLayout.setBackgroundColor(Color.WHITE);
							emptyLayout.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
							pullListView.onPullDownRefreshComplete();
						}
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
						if (NetworkUtil.getInstance().checkNetworkOrToast(
								OrderHistoryActivity.this)) {
							isRefresh = false;
							new LoadOrdersTask().execute();
						} else {
							// Only closes the load-more indicator; the rows already loaded stay in
							// place.
							pullListView.onPullUpRefreshComplete();
						}
					}
				});
		// Requests a pull-down refresh at start, which is how the first page gets loaded.
		pullListView.doPullRefreshing(true, 500l);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private class LoadOrdersTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestOrders(params);
		}

		@Override
		protected void onPostExecute(String result) {
			parseOrders(result);
		}

		protected String requestOrders(String... params) {
			String result = null;
			try {
				// The page number comes from how many rows are held. A refresh asks for 0 / 10 + 1
				// = 1, and a load-more with 23 rows asks for 23 / 10 + 1 = 3. The "" turns the sum
				// into a string only after the arithmetic. Any exception leaves result null for
				// parseOrders.
				result = ApiRequests.postOrderUserPage(ApiUrls.orderMyChildList,
						userId, custom.getUserId(), (isRefresh ? 0 : orders
								.size())
								/ pageSize + 1 + "", custom.getCustId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void parseOrders(String json) {
			try {
				// Only a response the session manager accepts is parsed; otherwise the rows stay
				// unchanged.
				boolean isSessionOk = SessionManager.getInstance()
						.handleResponseCode(OrderHistoryActivity.this, json);
				if (isSessionOk) {
					JSONObject jsonObject = new JSONObject(json);
					orderCount = Integer.parseInt(jsonObject.getString("num"));
					String productsJson = jsonObject.getString("orderlist");
					Gson gson = new Gson();
					List<Order> list = gson.fromJson(productsJson,
							new TypeToken<List<Order>>() {
							}.getType());
					// A short page, for example 7 rows against a page size of 10, marks the end of
					// the data.
					if (list.size() < pageSize) {
						hasMoreData = false;
					}
					// Clearing only after the new page has parsed keeps the old rows when the
					// response is bad.
					if (isRefresh)
						orders.clear();
					orders.addAll(list);
					// The adapter is built once over the orders list itself, so later loads only
					// need to notify it.
					if (adapter == null) {
						adapter = new OrderAgreeHistoryAdapter(
								OrderHistoryActivity.this, orders);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block runs on success and on failure, so both refresh indicators are
				// always closed. It also stores the page count and row count; for example, 23 rows
				// save page 3 and count 23.
				int pageCount = orders.size() / pageSize + 1;
				AppPrefs.saveLongValue(OrderHistoryActivity.this,
						AppConstants.LIST_PAGE_NO_KEY, pageCount);
				AppPrefs.saveLongValue(OrderHistoryActivity.this,
						AppConstants.LIST_COUNT_KEY, orders.size());
				setTitleText("历史合同/订单(" + orderCount + ")");
				pullListView.onPullUpRefreshComplete();
				pullListView.onPullDownRefreshComplete();
				pullListView.setHasMoreData(hasMoreData);
			}
			super.onPostExecute(json);
		}
	}

}
