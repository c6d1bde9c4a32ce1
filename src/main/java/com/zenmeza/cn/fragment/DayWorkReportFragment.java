/*
 * Shows a pageable list of daily work reports for the host activity's user, fetched from the
 * server ten records at a time. The pull-down and pull-up callbacks set the refreshing and hasMore
 * flags and start a LoadWorkReportTask. The task picks the page from those flags and the current
 * list size, then on the UI thread either replaces or extends workReportList and refreshes the
 * adapter. Network or server failures swap the list for an empty layout with an error text.
 * Certain EventBus events restart the pull-down refresh, and each result reports its draft count
 * back to the host WorkReportActivity.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.activity.workreport.WorkReportActivity;
import com.zenmeza.cn.adapter.WorkReportListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.WorkReport;
import com.zenmeza.cn.entity.WorkReportList;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 日报页面
 * <p/>
 */
public class DayWorkReportFragment extends Fragment {

    @Bind(R.id.secret_order_list)
    PullToRefreshListView mPullRefreshListView;
    @Bind(R.id.secret_order_null_layout)
    LinearLayout nullLayout;
    @Bind(R.id.item_list_null_data)
    TextView tv_error;

    private View rootView = null;

    /**
     * Backing list for the adapter. It is created in onCreateView, cleared on refresh and appended
     * on load-more, and its size decides the next page number.
     */
    private List<WorkReportList> workReportList;

    WorkReportListAdapter adapter;

    /**
     * Set in onAttach. It supplies the user ID for requests and the context for toasts, prefs and
     * intents, and it receives the draft count.
     */
    private WorkReportActivity activity;

    LoadingDialog loadingDialog;
    private ListView listView;

    /**
     * 是否正在刷新
     */
    private boolean refreshing = true;
    /**
     * 是否有更多数据
     */
    private boolean hasMore = true;

    /**
     * Used both as the page size for page-number math and as the threshold below which a response
     * counts as the last page.
     */
    private final int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the container does not supply layout params for the
        // layout root.
        rootView = inflater.inflate(R.layout.activity_business_management,
                null);
        ButterKnife.bind(this, rootView);
        // A new view starts with an empty list and no adapter, so the first result after a view
        // rebuild creates an adapter for the new ListView instead of notifying an old one.
        workReportList = new ArrayList<>();
        adapter = null;
        initListView(rootView);
        return rootView;
    }

    /**
     * 初始化列表
     *
     * @param view
     */
    private void initListView(View view) {
        // Pull-down is the refresh gesture; pull-up loading is off while scroll loading is on, and
        // the library decides when onPullUpToRefresh below is called.
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        listView = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Resetting both flags makes the task request page 1, clear the list
                        // before adding, and allow further loading again.
                        refreshing = true;
                        hasMore = true;
                        if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                            new LoadWorkReportTask().execute(WorkReport.workType_Day + "");
                        } else {
                            // Offline: both indicators are ended so no spinner keeps running, and
                            // the list is swapped for the empty layout with the network error
                            // text.
                            mPullRefreshListView.onPullDownRefreshComplete();
                            mPullRefreshListView.onPullUpRefreshComplete();
                            nullLayout.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setVisibility(View.GONE);
                            tv_error.setText(R.string.net_error);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // With refreshing false, the task computes the next page from the list
                        // size and appends the results.
                        refreshing = false;
                        if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                            new LoadWorkReportTask().execute(WorkReport.workType_Day + "");
                        } else {
                            // Offline during load-more only ends the indicators; the rows already
                            // loaded stay visible.
                            mPullRefreshListView.onPullDownRefreshComplete();
                            mPullRefreshListView.onPullUpRefreshComplete();
                        }
                    }
                });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes workReportList directly. Only the report's dynId is
                // copied into a new Dynamic, which travels as the "bean" extra to the detail
                // screen.
                Dynamic dynamic = new Dynamic();
                dynamic.setDynId(workReportList.get(position).dynId + "");
                Intent intent = new Intent(activity, WorkReportDynamicDetailActivity.class);
                intent.putExtra("bean", dynamic);
                activity.startActivity(intent);
            }
        });
        // 页面第一次加载时，直接开始下拉刷新
        mPullRefreshListView.doPullRefreshing(true, 500);

    }

    /**
     * EventBus calls this on the main thread for each StageStatistic posted while the fragment is
     * registered. Only counts 32, 33 and 27 restart the refresh, and the null check skips events
     * that arrive after the views were unbound.
     */
    public void onEventMainThread(StageStatistic event) {
        // 收到这些事件时重新加载列表
        if (mPullRefreshListView != null
                && (32 == event.getCount() || 33 == event.getCount() || 27 == event.getCount())) {
            mPullRefreshListView.doPullRefreshing(true, 500);
        }
    }


    /**
     * 加载列表数据
     */
    public class LoadWorkReportTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Runs on a background thread and reads refreshing and workReportList, which the UI
            // thread also changes.
            return fetchReport(params);
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread, so the list, adapter and views are all updated there.
            handleResult(result);
        }

        protected String fetchReport(String... params) {
            // Example: a refresh uses page 1; loading more with 20 rows in the list gives 20 / 10
            // + 1 = page 3.
            int pageNo = 1;
            if (!refreshing) {
                pageNo = workReportList.size() / pageSize + 1;
            }
            // Returns the raw response string for handleResult; params[0] is the report type
            // passed by the listeners.
            return ApiRequests.queryWorkReports(activity.userId, params[0], pageNo + "");
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            int tempCount = 0;
            // When this returns false, the else branch shows the timeout message instead of the
            // list.
            if (SessionManager.getInstance().handleResponseWithDialog(
                    activity, result, loadingDialog)) {

                try {
                    JSONObject jb = new JSONObject(result);
                    // tempCount stays 0 if parsing fails before this line, and that 0 is what
                    // updateDraftsCount receives in finally.
                    tempCount = jb.getInt("tempCount");
                    List<WorkReportList> workReports = JsonUtils.fromJson(jb.getString("records"), new TypeToken<List<WorkReportList>>() {
                    }.getType());
                    if (null != workReports) {
                        // A short page, for example 7 of 10, ends paging until the next pull-down
                        // resets hasMore.
                        if (workReports.size() < pageSize) {// 最后一页了，没有更多数据了
                            hasMore = false;
                        }
                        if (refreshing) {
                            workReportList.clear();
                        }
                        workReportList.addAll(workReports);
                        // The adapter holds this same workReportList instance, so later loads only
                        // need notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new WorkReportListAdapter(
                                    activity, workReportList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 本地保存当前页码
                    int pageNow = 0;
                    if (!refreshing) {
                        pageNow = workReportList.size();
                    }
                    pageNow = pageNow / pageSize + 1;
                    AppPrefs.saveLongValue(activity,
                            AppConstants.LIST_PAGE_NO_KEY, pageNow);
                    AppPrefs.saveLongValue(activity,
                            AppConstants.LIST_COUNT_KEY, workReportList.size());

                    // The views may have been unbound while the task ran, so view updates are
                    // skipped when the field is null.
                    if (null != mPullRefreshListView) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        nullLayout.setVisibility(View.GONE);
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        // Passing hasMore lets the list stop offering more loads after a short
                        // page.
                        mPullRefreshListView.setHasMoreData(hasMore);
                    }
                    activity.updateDraftsCount(tempCount);
                }
            } else {
                // A server or session failure replaces the list with the empty layout and a
                // timeout message, but only while the views are still bound.
                if (mPullRefreshListView != null && nullLayout != null && tv_error != null) {
                    mPullRefreshListView.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.connect_server_out_time);
                }
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // The host must be a WorkReportActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (WorkReportActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields, which is why the event handler and the task check them for
        // null.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
