/*
 * Lists the user's saved work report drafts ten per page in a pull-to-refresh list. Pulling down
 * reloads page one and replaces the list, while scrolling to the end appends the next page. An
 * event with count 33 triggers the same reload as a pull. Tapping a row fetches that draft's
 * detail and opens it in AddWorkReportActivity. After each accepted page, the next page number and
 * item count are saved to preferences and the title shows the server's total.
 */
package com.zenmeza.cn.activity.workreport;

import de.greenrobot.event.EventBus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.WorkReportListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.WorkReport;
import com.zenmeza.cn.entity.WorkReportList;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 草稿箱：分页显示保存的工作报告草稿
 */
public class DraftsBoxActivity extends BaseActivity {
    /**
     * A new adapter is built over reports for every non-empty page rather than notifying the old
     * one.
     */
    WorkReportListAdapter adapter;
    LoadingDialog loadingDialog;
    ListView listView;
    @Bind(R.id.tv_error)
    TextView tvError;
    @Bind(R.id.base_listview)
    PullToRefreshListView mPullRefreshListView;
    /**
     * Holds every loaded page in order. Row positions index into it, and its size decides the next
     * page to request.
     */
    private List<WorkReportList> reports;
    private final int pageSize = 10;
    /**
     * Set false when a page returns fewer than pageSize records. Only a pull-down sets it back to
     * true.
     */
    boolean hasMoreData = true;
    /**
     * True for a pull-down, false for a scroll load. It chooses page 1 and whether the list is
     * cleared before appending.
     */
    boolean isRefresh = true;

    @SuppressWarnings("unused")
    public void onEventMainThread(StageStatistic event) {
        // 收到代码33的事件时自动刷新列表
        if (33 == event.getCount()) {
            mPullRefreshListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_sea_list);
        // Registration here is paired with unregister in onDestroy, so events stop once the
        // activity is gone.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initBackButton();
        setUpViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setUpViews() {
        setTitleText("草稿箱");
        reports = new ArrayList<>();
        mPullRefreshListView.setPullRefreshEnabled(true);
        // The pull-up gesture is off. The next page loads only when scrolling reaches the end of
        // the list.
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> detailFragmentPullToRefreshBase) {
                isRefresh = true;
                hasMoreData = true;
                // Without a network connection the error view replaces the list and the refresh
                // indicator is stopped.
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new ReportListTask().execute();
                } else {
                    tvError.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    mPullRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> detailFragmentPullToRefreshBase) {
                isRefresh = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new ReportListTask().execute();
                } else {
                    // The scroll load just ends; the list and flags stay as they were.
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes reports directly, the same list the adapter shows.
                new ReportDetailTask(reports.get(position)).execute();
            }
        });
        //开始自动刷新,相当于手动下拉刷新
        mPullRefreshListView.doPullRefreshing(true, 500);

    }


    public class ReportListTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestPage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleList(result);
        }


        protected String requestPage(String... params) {
            // A refresh always asks for page 1. Otherwise the page is size/10+1; for example, 20
            // held reports give "3".
            String pageIndex = isRefresh ? "1" : (reports.size() / pageSize + 1) + "";
            String json = ApiRequests.queryTempWorkReports(
                    userId, pageIndex);
            return json;
        }


        protected void handleList(String json) {
            super.onPostExecute(json);
            int totalCount = 0;
            // The finally block sits inside this branch. A rejected response only ends the pulls,
            // leaving saved counters and title unchanged.
            if (SessionManager.getInstance().handleResponseWithDialog(context, json, loadingDialog)) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    // If parsing fails before this point, totalCount stays 0 and the title shows
                    // 0.
                    totalCount = jObject.getInt("totalCount");
                    List<WorkReportList> letters = JsonUtils.fromJson(
                            jObject.getString("records"), new TypeToken<List<WorkReportList>>() {
                            }.getType());

                    // A null record list leaves both the list and the views untouched.
                    if (letters != null) {
                        // For example, a page of 7 records, fewer than 10, ends further scroll
                        // loading.
                        if (letters.size() < pageSize)
                            hasMoreData = false;

                        if (isRefresh) {
                            reports.clear();
                        }
                        reports.addAll(letters);
                        // An empty result hides the list and shows the error view instead; drafts
                        // show the list again.
                        if (reports.size() > 0) {
                            adapter = new WorkReportListAdapter(context,
                                    reports);
                            listView.setAdapter(adapter);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            tvError.setVisibility(View.GONE);
                        } else {
                            mPullRefreshListView.setVisibility(View.GONE);
                            tvError.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Saves the next page number: a refresh gives 0/10+1 = 1, and 30 held reports
                    // give 4.
                    int pageIndex = isRefresh ? 0 : reports.size();
                    pageIndex = pageIndex / pageSize + 1;
                    AppPrefs.saveLongValue(context,
                            AppConstants.LIST_PAGE_NO_KEY, pageIndex);
                    AppPrefs.saveLongValue(context,
                            AppConstants.LIST_COUNT_KEY, reports.size());
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMoreData);
                    }
                    // Runs even after a parse exception, since it sits in finally.
                    setTitleText("草稿箱(" + totalCount + ")");
                }
            } else if (mPullRefreshListView != null) {
                mPullRefreshListView.onPullDownRefreshComplete();
                mPullRefreshListView.onPullUpRefreshComplete();
                mPullRefreshListView.setHasMoreData(hasMoreData);
            }
        }
    }

    /**
     * Shows a tip dialog while one draft's detail loads, then opens it for editing.
     */
    private class ReportDetailTask extends AsyncTask<String, String, String> {

        private LoadingDialog progressDialog = null;
        WorkReportList report;

        public ReportDetailTask(WorkReportList report) {
            this.report = report;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestDetail(params);
        }

        @Override
        protected void onPostExecute(String jsonObject) {
            showDetail(jsonObject);
        }

        protected String requestDetail(String... params) {
            // The id and type are sent as strings built from the row's fields.
            String json = ApiRequests.queryWorkReportView(userId, report.workId + "", report.workType + "");
            return json;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = DialogManager.getInstance().showTipDialog(context, "正在加载数据, 请稍候...");
        }

        protected void showDetail(String json) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // Only an accepted response code leads to parsing into WorkReport and opening the
                // editor with the row's workType. Parse errors are printed and nothing opens.
                if (SessionManager.getInstance().handleResponseCode(DraftsBoxActivity.this, json)) {
                    WorkReport reportDetail = new Gson().fromJson(json, WorkReport.class);
                    AddWorkReportActivity.start(context, reportDetail, report.workType);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
