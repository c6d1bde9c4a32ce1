/*
 * Lists orders and agreements in the finance section, loading them from the server ten per page
 * and opening the matching detail screen on tap. loadData starts OrderLoadTask, which runs the
 * request on a background thread and then, on the UI thread, merges the parsed "orderlist" array
 * into the shared orders list. The first non-null page creates the adapter. The inherited
 * isRefresh, needReload and mPullRefreshListView fields decide whether the list is cleared first,
 * whether more pages are offered, and when the pull gesture ends. initViews must run before
 * initTitle, because the popup that initTitle shows is built there.
 */
package com.zenmeza.cn.activity.financial;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.AddAgreementActivity;
import com.zenmeza.cn.activity.order.AddOrderActivity;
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

import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 财务回款中的 订单 与 协议
 */
public class FinanceOrderAgreActivity extends BaseFinanceActivity {

    /**
     * Shared with orderAdapter and never replaced, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Drop-down built once in initViews around popupView; every initTitle call configures and
     * shows this same instance again.
     */
    private PopupWindow popupWindow2;
    private View        popupView;
    /**
     * Stays null until the first successful page arrives, so the item click listener checks orders
     * before using it.
     */
    OrderAgreeHistoryAdapter orderAdapter = null;

    @Override
    public void afterInit() {
        titleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTitle();
            }
        });
    }

    /**
     * Shows the popup under titleAdd, moved 50 pixels left. Its two add entries open the add
     * screens with request codes 11 (order) and 12 (agreement). The listeners are set again on
     * each call, which replaces the earlier ones.
     */
    private void initTitle() {
        popupWindow2.setFocusable(true);
        popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow2.showAsDropDown(titleAdd, -50, 0);
        popupWindow2.setAnimationStyle(R.style.PopupAnimation);
        // A touch on the popup's own content dismisses it, and returning true consumes that touch.
        popupWindow2.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow2.dismiss();
                return true;
            }
        });
        popupView.findViewById(R.id.add_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow2.dismiss();
                Intent intent = new Intent(FinanceOrderAgreActivity.this, AddOrderActivity.class);
                intent.putExtra("flag", "2");
                startActivityForResult(intent, 11);
            }
        });
        popupView.findViewById(R.id.add_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow2.dismiss();
                Intent intent = new Intent(FinanceOrderAgreActivity.this, AddAgreementActivity.class);
                startActivityForResult(intent, 12);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        // With the button hidden, the popup can only open if titleAdd is made visible again.
        titleAdd.setVisibility(View.GONE);
        // The layout is inflated with no parent, so its root layout params are dropped and the
        // popup sizes itself from the WRAP_CONTENT values below.
        popupView = LayoutInflater.from(context).inflate(R.layout.myorder_agreement_addpop, null);
        popupWindow2 = new PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A non-empty orders list means orderAdapter already exists, because the adapter is
                // built right after the first addAll.
                if (orders != null && orders.size() > 0) {
                    Order order = (Order) orderAdapter.getItem(position);
                    if (order != null) {
                        // Type 1 opens the order detail screen and type 2 the agreement detail
                        // screen; any other type does nothing. The global title is set after
                        // startActivity, but the new screen is only created after this click
                        // handler returns.
                        if (order.getOrderType() == 1) {
                            String orderId = order.getOrderId();
                            Intent intent = new Intent(context, NewOrderDetailActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("orderFlag", 1);
                            startActivity(intent);
                            AppConstants.EMPTY_VALUE_2 = "订单详情";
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
    public void loadData(String userId, String state, String start_date, String end_date,String departId) {
        // params[0] is the activity's own userId field. params[1] is the userId argument, the user
        // being searched, followed by state, dates and department in the order requestOrders
        // passes them on.
        new OrderLoadTask().execute(new String[]{this.userId, userId, state, start_date, end_date, departId});
    }

    /**
     * Raw AsyncTask: the String[] given to execute is passed through as the varargs array, so the
     * (String[]) cast in doInBackground holds.
     */
    private class OrderLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestOrders((String[]) params);
        }

        @Override
        protected void onPostExecute(Object res) {
            handleOrderResponse((String) res);
        }

        /**
         * Asks for page 0 on refresh, otherwise size/10 + 1; for example, 20 loaded orders request
         * page 3. Returns null if the request throws.
         */
        protected String requestOrders(String... params) {
            String result = null;
            try {
                result = ApiRequests.queryOrderReport(params[0],
                        String.valueOf(isRefresh ? 0 : (orders.size() / 10 + 1)), params[1], params[2], params[3], params[4], params[5]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleOrderResponse(String response) {
            if (SessionManager.getInstance().handleResponseCode(context, response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing key or bad JSON throws here; the catch logs it, and the finally
                    // block still saves the paging state and ends the refresh.
                    String orderStr = obj.getString("orderlist");
                    List<Order> orderList = new Gson().fromJson(orderStr, new TypeToken<List<Order>>() {
                    }.getType());
                    if (orderList != null) {
                        // A page with fewer than ten items, for example seven, marks the end, so
                        // setHasMoreData below turns off further loading.
                        if (orderList.size() < 10) needReload = false;
                        // Clearing in place keeps the same list object that the adapter holds.
                        if (isRefresh) orders.clear();
                        orders.addAll(orderList);
                        if (orderAdapter == null) {
                            orderAdapter = new OrderAgreeHistoryAdapter(context, orders);
                            listView.setAdapter(orderAdapter);
                        } else {
                            orderAdapter.notifyDataSetChanged();
                        }
                        // shown again after an offline pull-down hid it
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Worked case: after a refresh this is always 1; after appending up to 25
                    // orders it is 25/10 + 1 = 3.
                    int pageNo = (isRefresh ? 0 : orders.size()) / 10 + 1;
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, orders.size());
                    if (mPullRefreshListView != null) {
                        // Both completion calls run because either a pull-up or a pull-down may
                        // have started this load.
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.setHasMoreData(needReload);
                    }
                }
            }
        }
    }
}
