/*
 * Shows the host activity's monthly work reports as a paged list with pull-down refresh and
 * scroll-to-load. Each gesture starts a LoadRecordsTask that fetches a page in the background and
 * then, on the main thread, merges the parsed records into reportList, the same list instance the
 * adapter displays. The flags isRefresh and hasMoreData are set by the gesture listeners and read
 * by the task, so they decide both which page is requested and whether results replace or extend
 * the list. The fragment must be attached to a WorkReportActivity, and it stays registered on the
 * default EventBus from onCreate to onDestroy so some StageStatistic events can force a reload.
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
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.AppPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 月报
 *
 */
public class MonthWorkReportFragment extends Fragment {

    private View rootView = null;
    private WorkReportActivity activity;
    @Bind(R.id.secret_order_list)
    PullToRefreshListView mPullRefreshListView;
    @Bind(R.id.secret_order_null_layout)
    LinearLayout nullLayout;
    @Bind(R.id.item_list_null_data)
    TextView tv_error;
    WorkReportListAdapter adapter;
    /**
     * Shared with the adapter by reference, so clearing or appending here and calling
     * notifyDataSetChanged is how the list view is updated.
     */
    private List<WorkReportList> reportList;
    private ListView listView;
    /**
     * True means the next result replaces the list and page 1 is requested; false means the result
     * is appended to the next page.
     */
    private boolean isRefresh = true;
    private boolean hasMoreData = true;
    private final int pageSize = 10;
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_business_management, null);
        ButterKnife.bind(this, rootView);

        reportList = new ArrayList<WorkReportList>();
        // Cleared so that a recreated view, whose ListView is new, gets an adapter set on it by
        // the first load instead of only a notify on the old one.
        adapter = null;
        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);

        listView = mPullRefreshListView.getRefreshableView();
        // 刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                hasMoreData = true;
                // Without a network both indicators are stopped and the empty layout with the
                // network error text replaces the list.
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new LoadRecordsTask().execute(WorkReport.workType_Month + "");
                } else {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                    nullLayout.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    tv_error.setText(R.string.net_error);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                // A failed scroll load only stops the indicators and leaves the loaded items
                // visible.
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new LoadRecordsTask().execute(WorkReport.workType_Month + "");
                } else {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Dynamic banner = new Dynamic();
                // The click position is used directly as an index into reportList, and only the
                // report's dynId is passed on to the detail screen.
                banner.setDynId(reportList.get(i).dynId + "");
                Intent intent = new Intent(activity, WorkReportDynamicDetailActivity.class);
                intent.putExtra("bean", banner);
                activity.startActivity(intent);
            }
        });

        // Starts the first load through the pull-down refresh path when the view is built.
        mPullRefreshListView.doPullRefreshing(true, 500);
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is not a WorkReportActivity; its userId is needed
        // for every request.
        this.activity = (WorkReportActivity) activity;
        super.onAttach(activity);
    }

    public class LoadRecordsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestRecords(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestRecords(String... params) {
            // Refresh always asks for page 1; otherwise the page is size / 10 + 1 by integer
            // division, so 20 loaded items ask for page 3 and 15 ask for page 2.
            return ApiRequests.queryWorkReports(activity.userId, params[0], (isRefresh) ? "1" : ((reportList.size() / (pageSize) + 1)) + "");
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Only when this check passes is the body parsed; otherwise the list is hidden and the
            // server timeout text is shown.
            if (SessionManager.getInstance().handleResponseWithDialog(activity, result, loadingDialog)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    List<WorkReportList> reports = JsonUtils.fromJson(jsonObject.getString("records"),
                            new TypeToken<List<WorkReportList>>() {
                            }.getType());
                    if (reports != null) {

                        // A page shorter than 10 marks the end, which reaches the view through
                        // setHasMoreData below.
                        if (reports.size() < pageSize) {
                            hasMoreData = false;
                        }

                        if (isRefresh) {
                            reportList.clear();
                        }
                        reportList.addAll(reports);
                        if (adapter == null) {
                            adapter = new WorkReportListAdapter(activity, reportList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Computed after the merge, so it is the next page to load: a refresh saves 1,
                    // and appending to reach 20 items saves 3.
                    int page = ((isRefresh) ? 0 : reportList.size()) / (pageSize) + 1;
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, page);
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, reportList.size());

                    // The task can finish after onDestroyView has unbound the views, so the view
                    // updates are skipped when the list field is already null.
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        nullLayout.setVisibility(View.GONE);
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMoreData);
                    }
                }
            } else {
                if (mPullRefreshListView != null && nullLayout != null && tv_error != null) {
                    mPullRefreshListView.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.connect_server_out_time);
                }
            }

        }
    }

    public void onEventMainThread(StageStatistic strEvent) {
        // Only StageStatistic events whose count is 32 or 27 reload the list, and only while the
        // view is bound.
        if (mPullRefreshListView != null && (32 == strEvent.getCount() || 27 == strEvent.getCount())) {
            mPullRefreshListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus no longer delivers events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
