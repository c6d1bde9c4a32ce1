/*
 * Shows the business opportunities of one customer, passed in as a Custom under the "bean" extra,
 * in a pull-to-refresh list that loads pages of pageSize items. Pull-down and scroll loading both
 * run LoadBusinessTask. The refreshing flag tells the task whether to request page 1 and replace
 * the list, or request the next page and append to it. hasMoreData tells the list when to stop
 * offering more. Business and StageStatistic events from EventBus reload the list, rows open
 * NewBussinessManageDetailActivity, and back returns the customer with its chance count set to the
 * number of rows loaded.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.app.Activity;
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
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.adapter.BusinessListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 属于某个客户的商机列表界面
 */
public class CustomBusinessActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter; its size also decides which page the next scroll load
     * asks for and the count returned on back.
     */
    List<Business> businessList;
    BusinessListAdapter adapter = null;
    PullToRefreshListView refreshList;
    LinearLayout nullLayout;
    ImageView addButton;

    ListView listView;

    private TextView nullDataText;
    /**
     * Server-reported total from the last parsed reply, shown in the title; it can be larger than
     * businessList.size() while pages remain unloaded.
     */
    int totalCount = 0;
    private Activity activity = this;

    private Custom customer = null;

    /**
     * Set by the refresh listener before a task starts and read by that task: true means request
     * page 1 and clear the list before adding, false means append the next page.
     */
    boolean refreshing = true;
    /**
     * Turned false once a page returns fewer than pageSize items, reset to true on each pull-down,
     * and passed to setHasMoreData.
     */
    boolean hasMoreData = true;

    int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_relation_bussiness_management);
        // Registered here and unregistered in onDestroy, so the event handlers below only receive
        // events while the activity exists.
        EventBus.getDefault().register(this);
        initBackButton();
        Intent i = getIntent();

        // The intent must carry a Custom here, because requestBusinessList and onBackPressed use
        // customer without a null check.
        customer = (Custom) i.getSerializableExtra("bean");

        businessList = new ArrayList<Business>();
        initViews(this);

    }

    /**
     * Any posted Business event reloads from page 1 on the main thread; the event's content is not
     * read.
     */
    public void onEventMainThread(Business business) {
        refreshList.doPullRefreshing(true, 500);
    }

    /**
     * Only a StageStatistic whose count equals 45 reloads the list; any other count is ignored.
     */
    public void onEventMainThread(StageStatistic event) {
        if (event.getCount() == 45) {
            refreshList.doPullRefreshing(true, 500);
        }
    }

    private void initViews(Activity activity) {

        addButton = (ImageView) activity.findViewById(R.id.add);
        nullDataText = (TextView) findViewById(R.id.item_list_null_data);
        nullLayout = (LinearLayout) activity.findViewById(R.id.secret_order_null_layout);
        refreshList = (PullToRefreshListView) findViewById(R.id.secret_order_list);
        // Pull-down refresh and scroll loading are enabled and pull-up loading is disabled; these
        // flags decide which gestures reach the listener below.
        refreshList.setPullRefreshEnabled(true);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition on the ListView is used instead of indexing businessList, so
                // any header views the list adds are accounted for.
                @SuppressWarnings("unchecked") Business dayAgendaDetail = (Business) ((ListView) parent)
                        .getItemAtPosition(position);
                Intent intent = new Intent(CustomBusinessActivity.this.activity, NewBussinessManageDetailActivity.class);
                intent.putExtra("bean", dayAgendaDetail);
                startActivity(intent);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomBusinessActivity.this, AddBusinessActivity.class);
                intent.putExtra("bean", customer);
                // Passes the customer so the new opportunity is created for it, with request code
                // 1.
                startActivityForResult(intent, 1);
            }
        });

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新业务代码
                refreshing = true;
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(CustomBusinessActivity.this)) {
                    LoadBusinessTask loadBusinessTask = new LoadBusinessTask();
                    loadBusinessTask.execute();
                } else {
                    nullDataText.setText(R.string.net_error);
                    nullLayout.setVisibility(View.VISIBLE);
                    refreshList.setVisibility(View.GONE);
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载更多业务代码
                refreshing = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(CustomBusinessActivity.this)) {
                    LoadBusinessTask loadBusinessTask = new LoadBusinessTask();
                    loadBusinessTask.execute();
                } else {
                    nullDataText.setText(R.string.net_error);
                    nullLayout.setVisibility(View.VISIBLE);
                    refreshList.setVisibility(View.GONE);
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                }
            }
        });
        nullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline branches hid the list, so tapping the error layout shows it again
                // before reloading.
                nullLayout.setVisibility(View.GONE);
                refreshList.setVisibility(View.VISIBLE);
                refreshList.doPullRefreshing(true, 500);
            }
        });

        // Starts the first load as soon as the views and listeners are set up.
        refreshList.doPullRefreshing(true, 500);

    }

    /**
     * 加载商机列表的异步请求
     */
    private class LoadBusinessTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestBusinessList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 网络请求，获取该客户的商机列表
         */
        protected String requestBusinessList(String... strings) {
            // With 20 rows loaded and pageSize 10, a scroll load asks for page 20 / 10 + 1 = 3; a
            // refresh always asks for page 1. The returned string is what onPostExecute hands to
            // handleResponse.
            String url =
                    ApiRequests.queryCustomerPageSized(UserCache.getUser(activity).getUserId(), customer.getCustId(),
                            refreshing ? 1
                                    : businessList.size() / pageSize + 1, pageSize);
            return url;
        }

        /**
         * 处理网络请求返回的Json错误和异常
         */
        protected void handleResponse(String result) {
            // When handleResponseCode reports failure, only the indicators are stopped and the
            // rows already shown are kept.
            boolean success = SessionManager.getInstance().handleResponseCode(CustomBusinessActivity.this, result);
            if (success) {
                List<Business> newBusinessList = parseBusinesses(result);
                // Clearing happens only after a successful reply, so a refresh keeps the old rows
                // until new ones arrive.
                if (refreshing) {
                    businessList.clear();
                }
                // A short page ends paging: 7 rows on a page of 10 sets hasMoreData to false. A
                // reply that fails to parse gives an empty page and does the same.
                if (newBusinessList.size() < pageSize) {
                    hasMoreData = false;
                }
                businessList.addAll(newBusinessList);
                // The saved page is the one the next load would use: 15 rows gives 15 / 10 + 1 =
                // 2.
                int pageIndex = businessList.size() / pageSize + 1;
                AppPrefs.saveLongValue(CustomBusinessActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageIndex);
                AppPrefs.saveLongValue(CustomBusinessActivity.this, AppConstants.LIST_COUNT_KEY, businessList.size());
                setTitleText("客户商机(" + totalCount + ")");
                // The adapter is created on the first successful reply and then reused, since it
                // wraps businessList itself.
                if (adapter == null) {
                    adapter = new BusinessListAdapter(activity, businessList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                refreshList.onPullUpRefreshComplete();
                refreshList.onPullDownRefreshComplete();
                refreshList.setHasMoreData(hasMoreData);

                updateLastUpdatedTime();
            } else {
                refreshList.onPullUpRefreshComplete();
                refreshList.onPullDownRefreshComplete();
            }
            super.onPostExecute(result);

        }

    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        int chanceNum = -1;
        // The count returned is the number of rows loaded so far, not totalCount; the caller gets
        // the updated customer from the "bean" extra.
        if (businessList == null) {
            chanceNum = 0;
        } else {
            chanceNum = businessList.size();
        }
        customer.setChanceNum(chanceNum);
        mIntent.putExtra("bean", customer);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * 解析商机列表信息
     */
    private List<Business> parseBusinesses(String json) {
        List<Business> businesses = new ArrayList<Business>();
        try {
            JSONObject object = new JSONObject(json);
            // totalCount is set before the records are read, so it updates even when the records
            // array is missing; if the JSON cannot be parsed at all, the previous total stays.
            totalCount = object.getInt("totalCount");
            JSONArray array = object.getJSONArray("records");
            businesses.clear();
            businesses.addAll(JsonParser.getInstance().parseBusinesses(array));
        } catch (Exception e) {
            // Any parse error is printed and yields an empty list rather than an exception.
            e.printStackTrace();
        }
        return businesses;
    }

    private void updateLastUpdatedTime() {
        // The label shows month-day and hour:minute of the moment the reply was handled.
        String label = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        refreshList.setLastUpdatedLabel(label);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
