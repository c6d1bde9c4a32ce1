/*
 * Shows the paged sales history of one customer, who is passed in as the "bean" extra, in a
 * pull-to-refresh list. A pull-down or a scroll to the end starts a SalesLoadTask: loadSales
 * fetches one page of ten on a background thread and showSales merges it into saleList on the UI
 * thread. The isRefreshing flag is set by the listener before each task and read by both halves:
 * true requests page 1 and replaces the rows, false requests the next page and appends.
 * hasMoreData turns false after a short page and is passed back to the list. Tapping a row opens
 * ReportHistoryDetailActivity with that Sale.
 */
package com.zenmeza.cn.activity.custom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ReportHistoryAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.Sale;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的--客户--历史销量
 */
public class MyHistoryReportActivity extends BaseActivity {
    private Custom custom;
    private PullToRefreshListView pullRefreshListView;
    private ListView listView;
    /**
     * Backing list of the adapter, which is built around this same instance, so it is only cleared
     * and refilled and never replaced.
     */
    private List<Sale> saleList;
    private ReportHistoryAdapter saleAdapter;
    private TextView errorText;
    private LinearLayout errorLayout;
    /**
     * Written by loadSales on the background thread and read by showSales for the title after a
     * refresh.
     */
    private int totalCount = 0;

    /**
     * True means the next load replaces the rows; false means it appends the next page.
     */
    private boolean isRefreshing = true;
    /**
     * Cleared once a page holds fewer than ten rows; only a pull-down resets it.
     */
    private boolean hasMoreData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_report);
        initBackButton();
        // Created before the listeners are set because every load reads and fills it.
        saleList = new ArrayList<>();
        custom = (Custom) getIntent().getSerializableExtra("bean");
        initViews();
        initListeners();
    }

    /**
     * 初始化控件
     */
    void initViews() {
        errorText = (TextView) findViewById(R.id.tv_error);
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.history_report_lv);
        pullRefreshListView.setPullRefreshEnabled(true);
        // Pull-up loading is off, so the next page is requested through onPullUpToRefresh only
        // when scroll loading reaches the end.
        pullRefreshListView.setPullLoadEnabled(false);
        pullRefreshListView.setScrollLoadEnabled(true);
        listView = pullRefreshListView.getRefreshableView();
    }

    /**
     * 设置监听器
     */
    private void initListeners() {
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(MyHistoryReportActivity.this)) {
                    isRefreshing = true;
                    hasMoreData = true;
                    new SalesLoadTask().execute();
                } else {
                    errorText.setText(R.string.net_error);
                    errorLayout.setVisibility(View.VISIBLE);
                    pullRefreshListView.setVisibility(View.GONE);
                    pullRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(MyHistoryReportActivity.this)) {
                    // hasMoreData is left as is, so once the end is reached it stays false until
                    // the next pull-down.
                    isRefreshing = false;
                    new SalesLoadTask().execute();
                } else {
                    pullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // saleAdapter is only created by the first successful load, and rows exist only
                // after that, so a click always has an adapter.
                Sale sale = (Sale) saleAdapter.getItem(position);
                if (sale != null) {
                    Intent intent = new Intent(MyHistoryReportActivity.this, ReportHistoryDetailActivity.class);
                    // ReportHistoryDetailActivity reads this Sale back under the same "saleBean"
                    // key.
                    intent.putExtra("saleBean", sale);
                    startActivity(intent);
                }
            }
        });
        // Set last, after the refresh listener, so the first load goes through the same listener
        // and flags as a manual pull-down.
        pullRefreshListView.doPullRefreshing(true, 500);
    }

    @SuppressLint("SimpleDateFormat")
    private void updateLastUpdatedLabel() {
        // Month-day and 24-hour time, for example 14:07 on 5 March shows as "03-05 14:07".
        SimpleDateFormat formater = new SimpleDateFormat("MM-dd HH:mm");
        String lastTime = formater.format(new Date(System.currentTimeMillis()));
        pullRefreshListView.setLastUpdatedLabel(lastTime);
    }

    /**
     * 销量数据加载异步任务
     */
    public class SalesLoadTask extends AsyncTask<String, Void, List<Sale>> {

        @Override
        protected List<Sale> doInBackground(String... params) {
            return loadSales(params);
        }

        @Override
        protected void onPostExecute(List<Sale> result) {
            showSales(result);
        }

        /**
         * 加载销量数据
         */
        protected List<Sale> loadSales(String... params) {

            List<Sale> sales = new ArrayList<>();
            try {
                // Page number from rows held, at ten per page: a refresh asks for 0/10+1 = 1, and
                // with 20 rows shown the next page is 20/10+1 = 3.
                String responseJson = ApiRequests.queryCustomerPage(ApiUrls.saleHistory, UserCache.getUser(MyHistoryReportActivity.this).getUserId(),
                        custom.getCustId(), (isRefreshing ? 0 : saleList.size()) / 10 + 1);
                // Rows are parsed only when the session check accepts the response. Otherwise an
                // empty list is returned; on any exception the result is null.
                if (SessionManager.getInstance().handleResponseCode(MyHistoryReportActivity.this, responseJson)) {
                    JSONObject result = new JSONObject(responseJson);
                    totalCount = result.getInt("count");
                    sales.addAll(JsonParser.getInstance().parseSales(responseJson));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return sales;
        }

        /**
         * 展示销量数据
         */
        protected void showSales(List<Sale> sales) {

            try {
                // A failed load keeps the rows already shown; finally still stops the spinners.
                if (sales == null) {
                    return;
                }
                // Only a refresh clears the old rows and updates the title count, so paging down
                // keeps the earlier pages.
                if (isRefreshing) {
                    saleList.clear();
                    setTitleText("历史销量(" + totalCount + ")");
                }
                // A short page marks the end of the data.
                if (sales.size() < 10) {
                    hasMoreData = false;
                }
                saleList.addAll(sales);
                // The first result builds the adapter on saleList, and later ones only notify it,
                // because it already reads the same list.
                if (saleAdapter == null) {
                    saleAdapter = new ReportHistoryAdapter(MyHistoryReportActivity.this, saleList);
                    listView.setAdapter(saleAdapter);
                } else {
                    saleAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Same ten-row paging as loadSales: 30 rows stored gives page 4.
                int pageNo = saleList.size() / 10 + 1;
                AppPrefs.saveLongValue(MyHistoryReportActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(MyHistoryReportActivity.this, AppConstants.LIST_COUNT_KEY, saleList.size());

                // Both completions are called because one task serves both the pull-down and the
                // scroll-load path.
                pullRefreshListView.onPullDownRefreshComplete();
                pullRefreshListView.onPullUpRefreshComplete();
                pullRefreshListView.setHasMoreData(hasMoreData);
                updateLastUpdatedLabel();
            }
        }
    }
}
