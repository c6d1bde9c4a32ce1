/*
 * Shows a paged, pull-to-refresh list of orders for the logged-in user and opens an order's detail
 * screen when one is tapped. A pull-down, and the automatic refreshes started from initViews and
 * onResume, reset paging and start LoadOrderTask; a pull-up starts the same task for the next
 * page. The task derives the page number from isRefresh and the size of orderList in the
 * background. Back on the UI thread it replaces or extends orderList, updates the adapter and the
 * count text, stores paging values in AppPrefs and ends both refresh spinners. isRefresh, hasMore
 * and orderList are fields shared between the refresh listener and the task.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.NewOrderDetailActivity;
import com.zenmeza.cn.activity.order.OrderApprovalActivity;
import com.zenmeza.cn.adapter.OrderAgreeHistoryAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 订单审批列表
public class OrderCheckFragment2 extends Fragment implements OnClickListener, ScrollStateCallBack {
    private PullToRefreshListView refreshList;
    TextView countView;
    private TextView errorView;
    ListView listView;
    OrderApprovalActivity activity;
    OrderAgreeHistoryAdapter adapter = null;
    /**
     * Total reported by the server in the "num" field and shown in the count text; it can differ
     * from orderList.size(), which counts only the pages loaded so far.
     */
    private int totalCount = 0;
    /**
     * Used both as the divisor in the page-number arithmetic and as the threshold below which a
     * response marks the end of the data.
     */
    private final int pageSize = 10;
    /**
     * Reset to true on every pull-down and set to false once a page returns fewer than pageSize
     * items; handed to setHasMoreData when each load ends.
     */
    boolean hasMore = true;
    /**
     * true for a pull-down, which requests page 1 and replaces the list; false for a pull-up,
     * which appends the next page.
     */
    boolean isRefresh = true;
    private List<Order> orderList;
    private User user;

    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_myordercheck, null);
        // Dropping the adapter here makes the first response after the view is rebuilt create a
        // new adapter on the new ListView, instead of notifying one bound to the old view.
        adapter = null;
        orderList = new ArrayList<>();
        initViews();
        return rootView;
    }

    void initViews() {
        // activity is already set here because onAttach runs before onCreateView.
        user = UserLoginDao.getInstance(activity).getUser();
        countView = (TextView) rootView.findViewById(R.id.order_list_count);
        errorView = (TextView) rootView.findViewById(R.id.tv_order_error);
        refreshList = (PullToRefreshListView) rootView.findViewById(R.id.lv_order_list);
        refreshList.setPullRefreshEnabled(true);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        refreshList.setListViewScrollStateCallBack(this);
        listView = refreshList.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps before any page has loaded; the order is taken from the adapter,
                // which wraps this same orderList.
                if (orderList != null && orderList.size() > 0) {
                    Order bean = (Order) adapter.getItem(position);
                    if (bean != null) {
                        // Storing 1 keeps onResume from reloading the list when the user returns
                        // from the detail screen, for as long as the stored value stays non-zero.
                        AppPrefs.saveLongValue(activity, AppConstants.ORDER_NOT_CHECK_KEY, 1);
                        String orderId = bean.getOrderId();
                        Intent orderDetailIntent = new Intent(activity, NewOrderDetailActivity.class);
                        orderDetailIntent.putExtra("orderId", orderId);
                        startActivity(orderDetailIntent);
                    }
                }
            }
        });
        refreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                hasMore = true;
                // When the check fails no task runs, so this branch shows the network error, hides
                // the list, shows a count of zero and must end the pull-down spinner itself.
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new OrderCheckFragment2.LoadOrderTask().execute();
                } else {
                    countView.setText("共有" + 0 + "条数据");
                    errorView.setText(R.string.net_error);
                    errorView.setVisibility(View.VISIBLE);
                    refreshList.setVisibility(View.GONE);
                    refreshList.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // hasMore is not reset here, so after the last page it stays false until the next
                // pull-down.
                isRefresh = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new OrderCheckFragment2.LoadOrderTask().execute();
                } else {
                    refreshList.onPullUpRefreshComplete();
                }
            }
        });
        // Asks the list to run its pull-down refresh, so the first page loads as soon as the view
        // is set up.
        refreshList.doPullRefreshing(true, 500);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be an OrderApprovalActivity; any other host throws
        // ClassCastException when the fragment attaches.
        this.activity = (OrderApprovalActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on resume only while the stored flag is 0.
        if (AppPrefs.getLongValue(activity, AppConstants.ORDER_NOT_CHECK_KEY) == 0) {
            refreshList.doPullRefreshing(true, 500);
        }
    }


    public class LoadOrderTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Example: with 23 orders loaded, a pull-up requests 23 / 10 + 1 = 3; a pull-down
            // always requests page 1.
            int pageNo = isRefresh ? 0 : orderList.size();
            pageNo = pageNo / pageSize + 1;
            // The user was read from UserLoginDao when the view was created; the third argument is
            // always the fixed string "1".
            result = ApiRequests.queryAllStatePage(user.getUserId(), String.valueOf(pageNo), "1");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void handleResponse(String result) {
            try {
                // A false result from the session check skips parsing, but the finally block still
                // runs and ends the spinners.
                if (!SessionManager.getInstance().handleResponseCode(activity, result)) {
                    return;
                }
                JSONObject object = new JSONObject(result);
                totalCount = Integer.parseInt(object.getString("num"));
                List<Order> list = new Gson().fromJson(object.getString("orderlist"), new TypeToken<List<Order>>() {
                }.getType());
                if (list != null) {
                    // A page of exactly pageSize items leaves hasMore true, so one more pull-up is
                    // needed; its shorter or empty page then ends paging.
                    if (list.size() < pageSize) {
                        hasMore = false;
                    }
                    // Clearing only on refresh lets pull-up pages accumulate in the same list the
                    // adapter holds.
                    if (isRefresh) {
                        orderList.clear();
                    }
                    orderList.addAll(list);
                    if (adapter == null) {
                        adapter = new OrderAgreeHistoryAdapter(activity, orderList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    countView.setText("共有" + totalCount + "条数据");
                    errorView.setVisibility(View.GONE);
                    // Undoes the error state that an offline pull-down may have left behind.
                    refreshList.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // 保存当前页码和条数，并结束刷新状态
                int pageNo = isRefresh ? 0 : orderList.size();
                pageNo = pageNo / pageSize + 1;
                AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, orderList.size());
                refreshList.onPullUpRefreshComplete();
                refreshList.onPullDownRefreshComplete();
                refreshList.setHasMoreData(hasMore);
            }
        }

    }

    @Override
    public void onScrollState(int index) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
