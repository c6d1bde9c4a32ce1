/*
 * Lets the user pick one contract or order for the customer passed in the "custId" extra and
 * return it to the caller. Orders load ten per page through LoadOrdersTask into the shared orders
 * list. A pull-down refresh replaces the list and a scroll to the bottom appends the next page;
 * the refreshing flag tells the task which of the two to do. A row tap records the selection, and
 * Save returns that order's ids and names with RESULT_OK. The "flag" extra chooses which endpoint
 * supplies the orders.
 */
package com.zenmeza.cn.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.OrderChooseAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同/订单 选择
 */
public class MyOrderChooseActivity extends BaseActivity {
    TextView saveButton;
    private PullToRefreshListView refreshListView;
    ListView listView;
    OrderChooseAdapter adapter;
    LinearLayout emptyLayout;

    /**
     * Backs the adapter directly, so the task changes this same list object and then notifies the
     * adapter.
     */
    List<Order> orders;
    private Order selectedOrder = null;
    private String custId;
    String flag;
    /**
     * True for a full reload from page one, false when the next page is appended; each listener
     * sets it before starting a task.
     */
    boolean refreshing = true;
    /**
     * Cleared once a short page arrives and set back to true only by a pull-down refresh.
     */
    boolean hasMoreData = true;
    int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_management_choose);
        initBackButton();
        orders = new ArrayList<Order>();
        custId = getIntent().getStringExtra("custId");
        flag = getIntent().getStringExtra("flag");
        initViews();

    }

    @Override
    protected void onResume() {
        // Setting refreshing first makes the load started on each resume replace the list with
        // page one.
        refreshing = true;
        refreshListView.doPullRefreshing(true, 500);
        super.onResume();
    }

    private void initViews() {
        setTitleText("合同/订单");
        saveButton = (TextView) findViewById(R.id.add_save);
        saveButton.setText("保存");
        emptyLayout = (LinearLayout) findViewById(R.id.secret_order_null_layout);
        refreshListView = (PullToRefreshListView) findViewById(R.id.secret_order_list);
        // Pull-up loading is off and scroll loading is on, so the next page loads when the list is
        // scrolled to its end.
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing but show a toast until a row has been tapped; otherwise it
                // returns the order's ids, names and title to the caller.
                if (selectedOrder != null) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", selectedOrder.getOrderId());
                    intent.putExtra("userId", selectedOrder.getUserId());
                    intent.putExtra("userName", selectedOrder.getOrderUserName());

                    intent.putExtra("custId", selectedOrder.getCustId());
                    intent.putExtra("custName", selectedOrder.getCustName());
                    intent.putExtra("orderTitle", selectedOrder.getOrderTitle());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showLongToast(MyOrderChooseActivity.this, "请先选择商机");
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the highlighted position, and notifyDataSetChanged redraws the
                // rows so the highlight moves.
                adapter.setSelectedPosition(position);
                selectedOrder = (Order) adapter.getItem(position);
                adapter.notifyDataSetChanged();
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging, so both flags go back to their initial state before
                // the request.
                refreshing = true;
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(MyOrderChooseActivity.this)) {
                    // A flag of "1" loads from a fixed URL; any other value, including a missing
                    // extra, uses ApiUrls.orderCustList.
                    if ("1".equals(flag)) {
                        new LoadOrdersTask().execute("https://server.example:9999/service/android/order/caiWuCustOrderList.do");
                    } else {
                        new LoadOrdersTask().execute(ApiUrls.orderCustList);
                    }
                } else {
                    // Without a network no task runs, so both refresh indicators are stopped here.
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    // Save is hidden while there are no orders to choose from.
                    saveButton.setVisibility(orders.size() == 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing refreshing makes the task request the next page and append it.
                refreshing = false;

                if (NetworkUtil.getInstance().checkNetworkOrToast(MyOrderChooseActivity.this)) {

                    if ("1".equals(flag)) {
                        new LoadOrdersTask().execute("https://server.example:9999/service/android/order/caiWuCustOrderList.do");
                    } else {
                        new LoadOrdersTask().execute(ApiUrls.orderCustList);
                    }

                } else {
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            }
        });
    }

    private void updateRefreshTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String date = format.format(new Date(System
                .currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(date);
    }

 /* -------------------------- AsynTasks ------------------------ */

    /**
     * load orders Task
     *
     */
    private class LoadOrdersTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            return fetchOrders(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showOrders(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchOrders(String... args) {
            String result = null;
            try {
                // The page sent is 1 on a refresh; otherwise it is orders.size() / 10 + 1, e.g. 25
                // loaded orders give 25 / 10 + 1 = 3. A thrown exception leaves result null for
                // showOrders.
                result = ApiRequests.postUserPageCustomer(args[0], userId,
                        String.valueOf((refreshing ? 0: orders.size()) / pageSize + 1),custId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void showOrders(String result) {
            if (SessionManager.getInstance().handleResponseCode(MyOrderChooseActivity.this, result)) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    Gson gson = new Gson();
                    List<Order> list = gson.fromJson(jsonObject.getString("orderlist"),
                            new TypeToken<List<Order>>() {
                            }.getType());
					/* ----------- whether has more data ------------ */

                    if (list.size() < pageSize) {
                        hasMoreData = false;
                    }
                    // A refresh empties the list before adding the new page, so earlier pages are
                    // dropped.
                    if (refreshing) {
                        orders.clear();
                    }
                    orders.addAll(list);

                    // The adapter is built on the first successful load and only notified after
                    // that; both paths share the orders list.
                    if (adapter == null) {
                        adapter = new OrderChooseAdapter(MyOrderChooseActivity.this,
                                orders);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    /* ------------ save page no and count -------------*/

                    int pageNo = refreshing ? 1 : (orders.size()
                            / pageSize + 1);
                    AppPrefs.saveLongValue(MyOrderChooseActivity.this,
                            AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(MyOrderChooseActivity.this,
                            AppConstants.LIST_COUNT_KEY, orders.size());

                    // Save is shown only when at least one order is loaded.
                    if (orders.size() == 0) {
                        saveButton.setVisibility(View.GONE);
                    } else {
                        saveButton.setVisibility(View.VISIBLE);
                    }

                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    // Passing hasMoreData lets the list stop offering the load-more footer after
                    // the last page.
                    refreshListView.setHasMoreData(hasMoreData);
                    updateRefreshTime();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // These run after every response, including rejected and unparsable ones, so the
            // refresh indicators always stop.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            super.onPostExecute(result);
        }

    }
}
