/*
 * Lists the visit summaries of one customer for a given date. onCreate reads the "customId" and
 * "outTime" extras and wires a pull-to-refresh list with only scroll loading enabled, then starts
 * an initial refresh. Each refresh runs LoadReportListTask, which posts customer, date and the
 * intent's userId, parses the reply into Sale objects and replaces the whole list. It then toggles
 * the empty view, marks that no more data follows, stores page number and count in AppPrefs and
 * shows the count in the title. Without a network, a refresh only closes the indicators.
 */
package com.zenmeza.cn.activity.visit;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.ReportHistoryDetailActivity;
import com.zenmeza.cn.adapter.ReportHistoryAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Sale;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 拜访总结列表
 */
public class HistoryVisitReportList extends BaseActivity {

    /**
     * Shared with the adapter; it is cleared and refilled in place so the adapter keeps the same
     * reference.
     */
    List<Sale> saleList;
    PullToRefreshListView pullRefreshView;
    ListView listView;
    ReportHistoryAdapter adapter;
    LinearLayout emptyView;

    private boolean pullEnabled = true;
    private String customerId;
    private String outDate;

    /**
     * Used only to derive the page number stored after a load.
     */
    int pageSize = 10; // 一页数据

    /**
     * 创建方法(公共的业务处理)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_report);

        initBackButton();
        saleList = new ArrayList<Sale>();
        Intent intent = getIntent();
        // The intent keys differ from the field names: "customId" and "outTime".
        customerId = intent.getStringExtra("customId");
        outDate = intent.getStringExtra("outTime");
        initViews();
    }

    /**
     * 初始化View
     */
    void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.contact_content_error);
        emptyView.setVisibility(View.GONE);
        pullRefreshView = (PullToRefreshListView) this.findViewById(R.id.history_report_lv);
        // Pull-down and pull-up gestures are off; only scroll loading is switched on.
        pullRefreshView.setPullRefreshEnabled(false);
        pullRefreshView.setPullLoadEnabled(false);
        pullRefreshView.setScrollLoadEnabled(true);

        listView = pullRefreshView.getRefreshableView();
        adapter = new ReportHistoryAdapter(this, saleList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Sale saleData = (Sale) ((ListView) parent).getItemAtPosition(position);

                // Positions that have no item return null and are ignored.
                if (saleData != null) {

                    Intent intent = new Intent(HistoryVisitReportList.this, ReportHistoryDetailActivity.class);
                    intent.putExtra("saleBean", saleData);
                    startActivity(intent);
                }
            }
        });
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both callbacks behave the same: start a new task, or when offline close both
                // indicators so neither stays spinning.
                if (NetworkUtil.getInstance().checkNetworkOrToast(HistoryVisitReportList.this)) { // 网络已打开
                    new LoadReportListTask().execute();
                } else { // 网络未打开
                    pullRefreshView.onPullDownRefreshComplete();
                    pullRefreshView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(HistoryVisitReportList.this)) { // 网络已打开
                    new LoadReportListTask().execute();
                } else { // 网络未打开
                    pullRefreshView.onPullDownRefreshComplete();
                    pullRefreshView.onPullUpRefreshComplete();
                }
            }
        });

        // 初始化自动刷新
        pullRefreshView.doPullRefreshing(true, 500);
    }

    /**
     * Ignores its execute arguments; all request values come from the activity.
     */
    private class LoadReportListTask extends AsyncTask<String, Integer, String> {

        /**
         * 运行在子线程中, 不能直接更新UI, 类似于run方法
         */
        @Override
        protected String doInBackground(String... params) {
            return requestReports(params);
        }

        /**
         * 在doInBackground执行完后, 系统会自动调用, 运行在UI线程中，可以更新UI
         */
        @Override
        protected void onPostExecute(String result) {
            handleReports(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 请求服务器获取拜访总结列表
         */
        protected String requestReports(String... params) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("custId", customerId));
            nameValuePairs.add(new BasicNameValuePair("dateStr", outDate));
            // 查看历史拜访总结
            nameValuePairs.add(new BasicNameValuePair("userId", getIntent().getStringExtra("userId")));
            String url = ApiUrls.saleHistory;
            return ApiClient.postRequest(url, nameValuePairs);
        }

        /**
         * 解析服务器返回的列表信息
         */
        protected void handleReports(String result) {
            // A rejected reply only closes the pull-down indicator and leaves the current list
            // untouched.
            if (SessionManager.getInstance().handleResponseCode(HistoryVisitReportList.this, result)) {
                List<Sale> tempData = new ArrayList<Sale>();
                // The parsed list replaces the old rows entirely, so repeated refreshes never
                // duplicate entries.
                List<Sale> sList = JsonParser.getInstance().parseSales(result);
                tempData.addAll(sList);
                saleList.clear();

                //把需要添加的数据添加到集合中
                saleList.addAll(tempData);

                // An empty result hides the list and shows the error layout; any later result with
                // rows shows the list again.
                if (saleList.size() == 0) {
                    pullRefreshView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    pullRefreshView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();

                // Finish the pull-down refresh once the list has been refreshed.
                pullRefreshView.onPullDownRefreshComplete();

                // The whole history comes in one reply, so every load marks that there is nothing
                // more to fetch.
                pullRefreshView.setHasMoreData(false);

                // Worked values: 23 rows give 23/10+1 = 3, 20 rows also give 3, and 0 rows give 1.
                int pageNo = saleList.size() / pageSize + 1;
                AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, saleList.size());
                // The title shows the row count, e.g. "历史销量(23)".
                setTitleText("历史销量" + "(" + saleList.size() + ")");
            } else {
                pullRefreshView.onPullDownRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Adds nothing beyond the base class; the list is not reloaded on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
