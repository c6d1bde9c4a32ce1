/*
 * Lists work reports in a pull-to-refresh list, loading them page by page from ApiRequests on
 * background AsyncTasks. initData reads the search parameters from the launching Intent, picks one
 * of two loader tasks from reportUserId and flag, and starts the first load. Later pulls, scroll
 * loads and a StageStatistic event with the matching count run the same path again. Both tasks
 * share the refreshing and hasMoreData flags with the listener: refreshing decides whether a
 * result replaces or extends the list, and hasMoreData tells the list whether scroll loading may
 * continue. Tapping a row opens the report's detail screen with its dynId.
 */
package com.zenmeza.cn.activity.workreport;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.adapter.AllWorkReportListAdapter;
import com.zenmeza.cn.adapter.WorkReportListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.WorkReportList;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchWorkReportActivity extends BaseActivity {

    private String year;
    /**
     * Sent to the loaders as a string; when the Intent carries no "month" extra it is 17.
     */
    private int month;
    private String reportUserId;
    private String userName;
    /**
     * When reportUserId is set, "1" selects the subordinate query and the yearReports list; the
     * item click checks this flag alone.
     */
    private String flag;
    @Bind(R.id.tv_error)
    TextView tvError;
    ListView reportListView;
    WorkReportListAdapter workReportAdapter;
    AllWorkReportListAdapter allWorkReportAdapter;
    /**
     * Each adapter is built once around its list, so results are added to or cleared from these
     * same instances rather than replaced.
     */
    private List<WorkReportList> yearReports, userReports;
    /**
     * Requested page size; a page shorter than this ends scroll loading.
     */
    private final int pageSize =10;
    @Bind(R.id.base_listview)
    PullToRefreshListView mPullRefreshListView;
    /**
     * Cleared when a page returns fewer than pageSize records and set again only by a pull-down,
     * then passed to the list to stop or allow scroll loading.
     */
    boolean hasMoreData = true;
    /**
     * True for a pull-down (request page 1 and replace the list), false for a scroll load (request
     * the next page and append); the task reads it both in the background and on completion.
     */
    boolean refreshing = true;
    LoadingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_sea_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so StageStatistic events are delivered
        // only between creation and destruction.
        EventBus.getDefault().register(this);
        initBackButton();
        initData();
    }
    /**
     * Runs on the main thread for each posted StageStatistic; only a count of 27 starts a fresh
     * pull-down load, any other count is ignored.
     */
    public void onEventMainThread(StageStatistic event) {
        if(27==event.getCount()){
            mPullRefreshListView.doPullRefreshing(true, 500);
        }
    }

    public void initData() {
        year = getIntent().getStringExtra("year");
        month = getIntent().getIntExtra("month", 17);
        reportUserId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        flag = getIntent().getStringExtra("flag");
        // Without a userName the title starts as a zero-count search result and is replaced with
        // totalCount after each load.
        if(StringUtil.isNotEmpty((Object) userName)) {
            setTitleText(userName + "的工作报告");
        } else {
            setTitleText("搜索结果(0)");
        }
        yearReports = new ArrayList<>();
        userReports = new ArrayList<>();
        // Pull-down refresh stays on; further pages come from scroll loading rather than a manual
        // pull-up.
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        reportListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging: page 1 is requested and hasMoreData is reset so
                // scroll loading can resume.
                refreshing = true;
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    // With a reportUserId, flag "1" runs the subordinate query and anything else
                    // runs that user's query; without one, the user query runs for userId instead.
                    if (StringUtil.isNotEmpty((Object) reportUserId)) {
                        if ("1".equals(flag)) {
                            new YearReportLoadTask().execute(year, month + "");
                        } else {
                            new UserReportLoadTask().execute(reportUserId, year, month + "");
                        }
                    }
                    else{
                        new UserReportLoadTask().execute(userId, year, month + "");
                    }
                } else {
                    // Offline on pull-down: the error text replaces the list and the refresh state
                    // is ended.
                    tvError.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    mPullRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // hasMoreData is left unchanged, so a scroll load after the last short page does
                // not reset paging.
                refreshing = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    if (StringUtil.isNotEmpty((Object) reportUserId)) {
                        if ("1".equals(flag)) {
                            new YearReportLoadTask().execute(year, month + "");
                        } else {
                            new UserReportLoadTask().execute(reportUserId, year, month + "");
                        }
                    }
                    else{
                        new UserReportLoadTask().execute(userId, year, month + "");
                    }
                } else {
                    // Offline on a scroll load only ends the loading state; the list stays
                    // visible.
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dynamic dyn = new Dynamic();
                // The row position indexes the list chosen by flag, and the numeric dynId is
                // turned into a string for the detail screen.
                if ("1".equals(flag)) {
                    dyn.setDynId(yearReports.get(position).dynId+"");
                } else {
                    dyn.setDynId(userReports.get(position).dynId+"");
                }
                Intent intent = new Intent(context, WorkReportDynamicDetailActivity.class);
                intent.putExtra("bean", dyn);
                startActivity(intent);
            }
        });
        // Triggers the initial pull-down load, which runs onPullDownToRefresh above.
        mPullRefreshListView.doPullRefreshing(true, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 查询个人工作报告
     */
    public class UserReportLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return requestRecords(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * strings are user id, year and month in that order. The page comes from the records
         * already held: with 20 loaded and pageSize 10 the request asks for page 3, while a
         * refresh always asks for page 1.
         */
        protected String requestRecords(String... strings) {
            String pageNumber = refreshing ? "1" : "" + (userReports.size() / pageSize + 1);
            String result = ApiRequests.queryWorkReportsByMonth(strings[0], pageNumber, strings[1], strings[2]);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Only a response accepted by SessionManager is parsed; otherwise the else branch just
            // ends the loading state.
            if (SessionManager.getInstance().handleResponseWithDialog(context, result, dialog)) {
                int totalCount = 0;
                try {
                    JSONObject resultObject = new JSONObject(result);
                    totalCount = resultObject.getInt("totalCount");
                    String temp = resultObject.getString("records");
                    List<WorkReportList> records = (List<WorkReportList>) JsonUtils.fromJson(temp, new TypeToken<List<WorkReportList>>() {
                    }.getType());
                    if (records != null) {
                        // A short page, including an empty one, marks the end of the data.
                        if (records.size() < pageSize) {
                            hasMoreData = false;
                        }
                        // Clearing waits for the response, so old rows stay shown while a refresh
                        // is in flight.
                        if (refreshing) {
                            userReports.clear();
                        }
                        userReports.addAll(records);
                        // Created on the first successful result and attached to the list; later
                        // results only notify it, because it wraps userReports itself.
                        if (workReportAdapter == null) {
                            workReportAdapter = new WorkReportListAdapter(context, userReports);
                            reportListView.setAdapter(workReportAdapter);
                        } else {
                            workReportAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every accepted response, even one that failed to parse: a refresh
                    // saves page 1, otherwise the page after the held records (20 records give
                    // page 3), together with the record count.
                    int startIndex = refreshing ? 0 : userReports.size();
                    int pageNo = startIndex / pageSize + 1;
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, userReports.size());
                    // Both loading states are ended because either a pull-down or a scroll load
                    // may have started this task.
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMoreData);
                    }
                    // totalCount stays 0 if parsing failed before it was read, so the title then
                    // shows zero.
                    if(StringUtil.isNotEmpty((Object) userName)) {
                        setTitleText(userName + "的工作报告(" + totalCount + ")");
                    } else {
                        setTitleText("搜索结果(" + totalCount + ")");
                    }
                }
            } else if (mPullRefreshListView != null) {
                mPullRefreshListView.onPullDownRefreshComplete();
                mPullRefreshListView.onPullUpRefreshComplete();
                mPullRefreshListView.setHasMoreData(hasMoreData);
            }
        }
    }

    /**
     * 查询下属工作报告
     */
    public class YearReportLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return requestRecords(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String requestRecords(String... strings) {
            // strings are year and month; the user id sent is userId, not reportUserId. The page
            // number follows the same rule as UserReportLoadTask, counted over yearReports.
            String pageNumber = refreshing ? "1" : "" + (yearReports.size() / pageSize + 1);
            String result = ApiRequests.queryChildWorkReportStats(userId, pageNumber, strings[0], strings[1]);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (SessionManager.getInstance().handleResponseWithDialog(context, result, dialog)) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String temp = resultObject.getString("records");
                    int totalCount = resultObject.getInt("totalCount");
                    List<WorkReportList> records = (List<WorkReportList>) JsonUtils.fromJson(temp, new TypeToken<List<WorkReportList>>() {
                    }.getType());
                    if (records != null) {
                        if (records.size() < pageSize) {
                            hasMoreData = false;
                        }
                        if (refreshing) {
                            yearReports.clear();
                        }
                        yearReports.addAll(records);
                        if (allWorkReportAdapter == null) {
                            allWorkReportAdapter = new AllWorkReportListAdapter(context, yearReports);
                            reportListView.setAdapter(allWorkReportAdapter);
                        } else {
                            allWorkReportAdapter.notifyDataSetChanged();
                        }
                    }
                    // Set inside the try, so a parse failure leaves the previous title in place.
                    setTitleText("下属的所有报告(" + totalCount + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Same paging bookkeeping as UserReportLoadTask, counted over yearReports.
                    int startIndex = refreshing ? 0 : yearReports.size();
                    int pageNo = startIndex / pageSize + 1;
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, yearReports.size());
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMoreData);
                    }
                }
            } else if (mPullRefreshListView != null) {
                mPullRefreshListView.onPullDownRefreshComplete();
                mPullRefreshListView.onPullUpRefreshComplete();
                mPullRefreshListView.setHasMoreData(hasMoreData);
            }
        }
    }
}
