/*
 * Shows the orders returned by a paged query for the current user in a pull-to-refresh list, 20
 * per page. A pull-down refresh (the first load is one) resets paging and fetches page one.
 * Scrolling to the end fetches the page after the orders already held. Each load runs in an
 * AsyncTask: the background step requests a page, and the UI-thread step parses the JSON records,
 * replaces or extends the accumulated list, and finishes both refresh indicators. Stored
 * preference flags record that the screen was opened and decide whether returning to it reloads
 * the list.
 */
package com.zenmeza.cn.activity.secret;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SecretOrderAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.SecretOrder;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySecretOrderActivity extends BaseActivity {
    
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LinearLayout emptyLayout;
    
    private SecretOrderAdapter adapter;
    // 发布私单
    private ImageView addButton;
    
    /**
     * Holds only the most recent page and is rebuilt on every parse. loadedOrders holds everything
     * shown and is the list the adapter wraps.
     */
    private List<SecretOrder> orders;
    private List<SecretOrder> loadedOrders;
    
    /**
     * Set false when a page comes back with fewer than 20 records. Only a pull-down sets it true
     * again.
     */
    private boolean hasMore = true;
    /**
     * True for a pull-down load and false for a scroll load. It decides both which page is
     * requested and whether the accumulated list is replaced or extended.
     */
    private boolean firstPage = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_secret_order);
        
        initBackButton();
        
        orders = new ArrayList<SecretOrder>();
        loadedOrders = new ArrayList<SecretOrder>();
        
        initViews();
        bindListeners();
        // Stores 1 under the secret-check key each time this screen is created.
        AppPrefs.saveLongValue(this, AppConstants.SECRET_CHECK_KEY, 1);
    }
    
    private void initViews() {
        addButton = (ImageView) findViewById(R.id.add_save);
        emptyLayout = (LinearLayout) findViewById(R.id.my_secret_order_null_layout);
        refreshListView = (PullToRefreshListView) findViewById(R.id.my_secret_order_list);
        refreshListView.setPullRefreshEnabled(true);
        // Manual pull-up is off, so more orders load only by scrolling to the end of the list.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
    }
    
    private void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 跳转到发布界面
                AppPrefs.saveLongValue(MySecretOrderActivity.this, AppConstants.MY_SECRET_CHECK_KEY, 1);
                // The flag that onResume reads has just been set to 1, so coming back from the
                // publish screen reloads the list only if that value is 0 by then.
                Intent intent = new Intent(MySecretOrderActivity.this, PublishSecretActiviy.class);
                startActivity(intent);
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped order is passed whole as the "bean" extra, along with an empty "type"
                // extra.
                SecretOrder bean = (SecretOrder) adapter.getItem(position);
                Intent intent = new Intent(MySecretOrderActivity.this, SecretOrderDetailActivity.class);
                intent.putExtra("bean", bean);
                intent.putExtra("type", "");
                startActivity(intent);
            }
        });
        
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean available = NetworkUtil.getInstance().checkNetworkOrToast(MySecretOrderActivity.this);
                if (available) {
                    // Resetting both flags makes the task request page 1 and replace the
                    // accumulated list instead of appending to it.
                    firstPage = true;
                    hasMore = true;
                    new LoadOrdersTask().execute();
                } else {
                    // Without a network the empty layout shows the network error, and the list
                    // stays reachable so it can be pulled again. The pull-down indicator is still
                    // completed so it does not hang.
                    TextView nullMsgText = (TextView) findViewById(R.id.item_list_null_data);
                    nullMsgText.setText(R.string.net_error);
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.VISIBLE);
                    refreshListView.onPullDownRefreshComplete();
                }
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean available = NetworkUtil.getInstance().checkNetworkOrToast(MySecretOrderActivity.this);
                if (available) {
                    // hasMore is left as it is, and the task requests the page after the orders
                    // already held.
                    firstPage = false;
                    new LoadOrdersTask().execute();
                    
                } else {
                    // No request is made, so the footer indicator is completed here instead of by
                    // the task.
                    refreshListView.onPullUpRefreshComplete();
                }
            }
        });
        // Requests a pull-down refresh after 500 ms, which performs the first load once the
        // listener above is in place.
        refreshListView.doPullRefreshing(true, 500L);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // 标记被清零时重新刷新列表
        long updateMode = AppPrefs.getLongValue(this, AppConstants.MY_SECRET_CHECK_KEY);
        // The list reloads only when the stored flag is 0. The click handler stores 1, so a value
        // of 1 leaves the list as it was.
        if (updateMode == 0L) {
            refreshListView.doPullRefreshing(true, 500L);
        }
    }
    
    class LoadOrdersTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestPage(params);
        }
        
        @Override
        protected void onPostExecute(String result) {
            parseOrders(result);
            super.onPostExecute(result);
        }
        
        protected String requestPage(String... params) {
            int startIndex = firstPage ? 0 : loadedOrders.size();
            // Pages hold 20 orders and are numbered from 1. With 40 orders loaded, a scroll load
            // asks for 40 / 20 + 1 = 3, while a first load always asks for page 1.
            int pageNo = startIndex / 20 + 1;
            String response = ApiRequests.queryCreatedPage(userId, pageNo);
            return response;
        }
        
        protected void parseOrders(String response) {
            try {
                boolean success = SessionManager.getInstance().handleResponseCode(MySecretOrderActivity.this, response);
                // On a failed response code the method returns here, but the finally block still
                // completes the indicators and saves the paging values.
                if (!success) {
                    return;
                }
                emptyLayout.setVisibility(View.GONE);
                if (success) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("records");
                    // Only this page's records are collected here. A missing key makes getString
                    // throw, which skips the merge below and leaves loadedOrders unchanged.
                    orders.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SecretOrder secret = new SecretOrder();
                        JSONObject object = jsonArray.getJSONObject(i);
                        String soId = object.getString("soId");
                        String enddate = object.getString("enddate");
                        String createuser = object.getString("createuser");
                        String createtime = object.getString("createtime");
                        String createuserName = object.getString("createuserName");
                        String createuserMinPhoto = object.getString("createuserMinPhoto");
                        String skimState = object.getString("skimState");
                        String qcode = object.getString("qcode");
                        String joinState = object.getString("joinState");
                        String title = object.getString("title");
                        String needSign = object.getString("needSign");
                        
                        secret.setSoId(soId);
                        secret.setEndDate(enddate);
                        secret.setCreateUserId(createuser);
                        secret.setCreateUserName(createuserName);
                        secret.setCreateUserPic(createuserMinPhoto);
                        secret.setCreateTime(createtime);
                        secret.setTitle(title);
                        secret.setSkimState(skimState);
                        secret.setJoinState(joinState);
                        secret.setQcode(qcode);
                        secret.setNeedSign(needSign);
                        orders.add(secret);
                    }
                }
                
                // A short page is treated as the last one. For example, 13 records set hasMore to
                // false, while exactly 20 keep it true and allow another scroll load.
                if (orders.size() < 20) {
                    hasMore = false;
                }
                // A pull-down load replaces the list, and a scroll load appends to it.
                if (firstPage) {
                    loadedOrders.clear();
                }
                loadedOrders.addAll(orders);
                // The adapter is built once around loadedOrders itself, so later changes to that
                // list only need notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new SecretOrderAdapter(MySecretOrderActivity.this, loadedOrders);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 设置页数
                int startIndex_ = firstPage ? 0 : loadedOrders.size();
                // This is recomputed after the merge. After a first load it is always page 1;
                // after a scroll load that brings the total to 40 it is 40 / 20 + 1 = 3.
                int pageNo_ = startIndex_ / 20 + 1;
                AppPrefs.saveLongValue(MySecretOrderActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo_);
                AppPrefs.saveLongValue(MySecretOrderActivity.this, AppConstants.LIST_COUNT_KEY, loadedOrders.size());
                // Both indicators are completed whichever one started the load, and the footer is
                // told whether more pages remain.
                refreshListView.onPullUpRefreshComplete();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.setHasMoreData(hasMore);
                updateRefreshTime();
            }
        
        }
    }
    
    @SuppressLint("SimpleDateFormat")
    private void updateRefreshTime() {
        // Formats the current time as month-day hour:minute, in the default time zone, for the
        // refresh header label.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String label = sdf.format(new Date(System.currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(label);
    }
}
