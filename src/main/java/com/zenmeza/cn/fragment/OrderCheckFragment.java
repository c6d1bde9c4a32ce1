/*
 * Lists orders waiting for the user's approval inside OrderApprovalActivity, with pull-down
 * refresh and load-more on scroll. Each pull sets refreshing and starts OrderLoadTask, which
 * fetches one page off the main thread. Gson decodes that page's "orderlist" into Order objects,
 * which replace or extend orders, the list the adapter wraps. onResume starts a refresh again
 * while ORDER_CHECK_KEY in preferences is 0, and tapping an order sets that key to 1 and opens its
 * detail screen. With no network, a refresh shows an error text and hides the list.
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
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.activity.order.OrderApprovalActivity;
import com.zenmeza.cn.adapter.OrderAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.User;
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

/**
 * 审批——我的审批——待审批订单
 */
public class OrderCheckFragment extends Fragment implements View.OnClickListener {

    TextView countText;//显示总记录数量
    ListView listView;//数据列表
    private TextView errorText;//加载信息异常时提示
    OrderAdapter listAdapter;//列表适配器
    private PullToRefreshListView refreshListView;

    /**
     * Set by a cast in onAttach, which runs before onCreateView, so initViews can already use it;
     * a host of another type makes onAttach throw ClassCastException.
     */
    OrderApprovalActivity approvalActivity;
    private User currentUser;

    View rootView = null;

    /**
     * Recreated in onCreateView and shared by reference with the adapter, so appending here and
     * notifying updates the list.
     */
    private List<Order> orders;//本地数据

    private int totalCount = 0;//总记录数
    private final int pageSize = 10;
    /**
     * Cleared by a short page and set again only by a pull-down refresh; a pull-up leaves it as it
     * was.
     */
    boolean hasMoreData = true;
    /**
     * True makes a load request page 1 and replace orders; false requests the next page and
     * appends.
     */
    boolean refreshing = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_myordercheck, null);
        // The adapter is reset because a new ListView is inflated; a kept adapter would only be
        // notified and never set on the new list view.
        listAdapter = null;
        orders = new ArrayList<Order>();
        initViews();
        return rootView;
    }

    void initViews() {
        // The stored user's id is what every page request sends.
        currentUser = UserLoginDao.getInstance(approvalActivity).getUser();
        countText = (TextView) rootView.findViewById(R.id.order_list_count);
        errorText = (TextView) rootView.findViewById(R.id.tv_order_error);

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_order_list);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);

        listView = refreshListView.getRefreshableView();

        //ListView列表Item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on an empty list are ignored, as are positions the adapter maps to null.
                if (orders == null || orders.size() <= 0) {
                    return;
                }
                Order order = (Order) listAdapter.getItem(position);
                if (order == null) {
                    return;
                }
                // Setting the flag to 1 stops onResume from refreshing when the user returns from
                // the detail screen.
                AppPrefs.saveLongValue(approvalActivity, AppConstants.ORDER_CHECK_KEY, 1);
                String orderId = order.getOrderId();//获取id

                //跳转至订单界面
                Intent intent = new Intent(approvalActivity, NewOrderDetailActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });

        //刷新与加载更多事件
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(approvalActivity)) {
                    new OrderLoadTask().execute();
                } else {
                    // Offline, the count text is reset, the list is hidden behind the network
                    // error, and the pull indicator is stopped so it does not keep spinning.
                    countText.setText("\u5171\u67090\u6761\u6570\u636e");
                    errorText.setText(R.string.net_error);
                    errorText.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    refreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up keeps the current rows and asks for the page after them.
                refreshing = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(approvalActivity)) {
                    new OrderLoadTask().execute();
                } else {
                    refreshListView.onPullUpRefreshComplete();
                }

            }
        });
        refreshListView.doPullRefreshing(true, 500);
    }

    public class OrderLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... param) {
            return fetchOrderList(param);
        }

        @Override
        protected void onPostExecute(String result) {
            parseOrderList(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchOrderList(String... param) {
            // Page is 1 on refresh; otherwise size / pageSize + 1, e.g. 23 orders with pageSize 10
            // gives page 3.
            String pageNum = String.valueOf((refreshing ? 0 : orders.size()) / pageSize + 1);
            //获取订单返回值
            return ApiRequests.queryAllStatePage(currentUser.getUserId(), pageNum, "5");
        }

        protected void parseOrderList(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(approvalActivity, result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // totalCount is the server's total from "num", shown in the count text; it can
                    // exceed the number of rows loaded so far.
                    totalCount = Integer.parseInt(jsonObject.getString("num"));

                    // The anonymous TypeToken subclass keeps the List<Order> element type at
                    // runtime, so Gson builds Order objects rather than plain maps.
                    List<Order> tempOrders = new Gson().fromJson(jsonObject.getString("orderlist"), new TypeToken<List<Order>>() {
                    }.getType());
                    // A page shorter than pageSize tells the footer there is nothing more to load.
                    if (tempOrders.size() < pageSize) {
                        hasMoreData = false;
                    }
                    // Old rows are cleared only once a refresh has parsed, so a failed refresh
                    // keeps what was shown.
                    if (refreshing) {
                        orders.clear();
                    }
                    orders.addAll(tempOrders);
                    if (listAdapter == null) {
                        listAdapter = new OrderAdapter(approvalActivity, orders);
                        listView.setAdapter(listAdapter);
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                    countText.setText("共有" + totalCount + "条数据");
                    errorText.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {

                // Runs even on failure; both pull indicators are completed because either gesture
                // may have started this task, and the footer gets the current hasMoreData.
                AppPrefs.saveLongValue(approvalActivity, AppConstants.LIST_PAGE_NO_KEY, (refreshing ? 0 : orders.size()) / pageSize + 1);
                AppPrefs.saveLongValue(approvalActivity, AppConstants.LIST_COUNT_KEY, orders.size());
                refreshListView.onPullUpRefreshComplete();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.setHasMoreData(hasMoreData);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero flag means no order has been opened since the flag was last cleared, so the list
        // is refreshed again.
        if (AppPrefs.getLongValue(approvalActivity, AppConstants.ORDER_CHECK_KEY) == 0) {
            refreshListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.approvalActivity = (OrderApprovalActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
