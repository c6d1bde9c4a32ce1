/*
 * Shows the weekly work reports in a pull-to-refresh list, loading ten records per page. A
 * pull-down reloads page 1 and a pull-up requests the next page, both through LoadReportTask,
 * which appends or replaces reports and updates the shared adapter. When an empty, offline or
 * failed load hides the list, an error layout takes its place. The views are bound by ButterKnife
 * in onCreateView and released in onDestroyView, while the EventBus subscription spans onCreate to
 * onDestroy. Because of that, event and task callbacks check the bound views for null. Tapping a
 * row opens the dynamic detail screen for that report's dynId.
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
 * 周报页面
 */
public class WeekWorkReportFragment extends Fragment {

    /**
     * These three fields are set when the view is created and cleared when it is destroyed, so
     * they are null between views.
     */
    @Bind(R.id.item_list_null_data)
    TextView tv_error;
    @Bind(R.id.secret_order_null_layout)
    LinearLayout nullLayout;
    @Bind(R.id.secret_order_list)
    PullToRefreshListView mPullRefreshListView;
    LoadingDialog dialog;
    /**
     * The host must be a WorkReportActivity; its userId is sent with each request.
     */
    private WorkReportActivity activity;
    private ListView listView;
    WorkReportListAdapter adapter;
    private List<WorkReportList> reports;
    private View rootView = null;
    /**
     * Chooses between replacing reports (pull-down) and appending to it (pull-up) for the task in
     * flight.
     */
    private boolean refreshFromTop = true;
    /**
     * Cleared when a page comes back short; only a pull-down sets it true again.
     */
    private boolean hasMoreData = true;
    private final int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered until onDestroy, which outlasts the view, so events can arrive after the
        // views have been unbound.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_business_management, null);
        ButterKnife.bind(this, rootView);
        reports = new ArrayList<WorkReportList>();
        // A fresh view needs a fresh adapter over the new reports list, so the task builds one on
        // its first result.
        adapter = null;
        initViews(rootView);
        return rootView;
    }

    /**
     * Only events whose count is 32 or 27 reload the list; others are ignored, as are events while
     * no view is bound.
     */
    public void onEventMainThread(StageStatistic tempstoage) {
        // 收到这两种事件码时刷新列表
        if (mPullRefreshListView != null && (32 == tempstoage.getCount() || 27 == tempstoage.getCount())) {
            mPullRefreshListView.doPullRefreshing(true, 500);
        }
    }

    private void initViews(View view) {
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFromTop = true;
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    // The week work type is passed as a string and read back as params[0] in
                    // requestReport.
                    new LoadReportTask().execute(WorkReport.workType_Week + "");
                } else {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                    // Offline: the error layout replaces the list and both indicators are stopped,
                    // since no task will run.
                    nullLayout.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    tv_error.setText(R.string.net_error);

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFromTop = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new LoadReportTask().execute(WorkReport.workType_Week + "");
                } else {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only dynId is copied into the Dynamic passed to the detail screen; the position
                // indexes reports directly.
                Dynamic dynamic = new Dynamic();
                dynamic.setDynId("" + reports.get(position).dynId);
                Intent intent = new Intent(activity, WorkReportDynamicDetailActivity.class);
                intent.putExtra("bean", dynamic);
                activity.startActivity(intent);
            }
        });

        mPullRefreshListView.doPullRefreshing(true, 500);
    }

    @Override
    public void onAttach(Activity activity) {
        // Casting here makes a host other than WorkReportActivity fail at attach time.
        this.activity = (WorkReportActivity) activity;
        super.onAttach(activity);
    }

    public class LoadReportTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestReport(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onReportLoaded(result);
        }

        protected String requestReport(String... params) {
            // Page "1" on pull-down; on pull-up with 20 reports held it is 20 / 10 + 1 = "3".
            return ApiRequests.queryWorkReports(activity.userId, params[0],
                    refreshFromTop ? "1" : (reports.size() / pageSize + 1) + "");
        }

        protected void onReportLoaded(String resultJson) {
            super.onPostExecute(resultJson);
            // When the response check fails, the list is swapped for the timeout message instead
            // of being parsed.
            if (SessionManager.getInstance().handleResponseWithDialog(activity, resultJson, dialog)) {
                try {
                    JSONObject obj = new JSONObject(resultJson);
                    List<WorkReportList> rst = (List<WorkReportList>) JsonUtils.fromJson(obj.getString("records"), new TypeToken<List<WorkReportList>>() {
                    }.getType());
                    // A null record list leaves reports unchanged; the finally block still runs.
                    if (rst != null) {
                        if (rst.size() < pageSize)
                            hasMoreData = false;
                        if (refreshFromTop) {
                            reports.clear();
                        }
                        reports.addAll(rst);
                        // The adapter is built once per view and shares reports, so later pages
                        // only need a notify.
                        if (adapter == null) {
                            adapter = new WorkReportListAdapter(activity, reports);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //页码
                    int pageNo = (refreshFromTop ? 0 : reports.size()) / pageSize + 1;
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, reports.size());
                    // After any checked response, even an empty page, the list is shown again in
                    // place of the error layout.
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        nullLayout.setVisibility(View.GONE);
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMoreData);
                    }
                }
            } else {
                // The views may already be unbound if the task outlives the view, so each one is
                // checked first.
                if (mPullRefreshListView != null && nullLayout != null && tv_error != null) {
                    mPullRefreshListView.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.connect_server_out_time);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; later callbacks rely on the null checks above.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
