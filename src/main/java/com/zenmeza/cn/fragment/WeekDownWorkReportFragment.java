/*
 * A fragment that shows a paged, pull-to-refresh list of weekly work reports and opens a report's
 * detail screen when a row is tapped. The refresh listener sets the paging flags and then starts
 * one of two AsyncTasks. Each task fetches one page off the main thread, then merges it into its
 * own list and adapter and resets the list's refresh state. Which task, list and adapter are used
 * depends on whether the "userId" argument equals the host activity's userId. onAttach must store
 * the host activity and onCreateView must bind the views before initList runs. EventBus events can
 * also restart the refresh.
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
import com.zenmeza.cn.activity.workreport.AllDownWorkReportActivity;
import com.zenmeza.cn.adapter.AllWorkReportListAdapter;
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
 * 本周工作汇报下属
 */
public class WeekDownWorkReportFragment extends Fragment {
    /**
     * ButterKnife injects these fields from the fragment's view and nulls them in onDestroyView.
     * That is why later callbacks test them for null.
     */
    @Bind(R.id.item_list_null_data) TextView tv_error;
    @Bind(R.id.secret_order_null_layout) LinearLayout nullLayout;
    @Bind(R.id.secret_order_list) PullToRefreshListView mPullRefreshListView;

    /**
     * The cast in onAttach means the host must be an AllDownWorkReportActivity, otherwise
     * attaching throws ClassCastException.
     */
    private AllDownWorkReportActivity activity;
    private View rootView = null;
    /**
     * When true, the next result replaces the list and page 1 is requested. When false, the result
     * is appended and the next page is computed from the list size. The listener and whichever
     * task is running share this flag.
     */
    private boolean isRefreshing = true;
    /**
     * Pull-down resets this to true. A page with fewer than pageSize rows sets it to false, and
     * the list is then told no more data is available.
     */
    private boolean hasMoreData = true;
    private final int pageSize = 10;
    /**
     * The adapters hold these exact list objects, so the lists are changed in place and never
     * replaced.
     */
    private List<WorkReportList> userReportList = new ArrayList<>();
    private List<WorkReportList> allReportList = new ArrayList<>();
    private ListView listView;
    WorkReportListAdapter workReportAdapter;
    AllWorkReportListAdapter allWorkReportAdapter;
    LoadingDialog dialog;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while the view is
        // gone; both handlers check the list view for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_business_management, null);
        ButterKnife.bind(this, rootView);
        // Clearing the adapters makes the first load after a view is recreated build a new adapter
        // for the new ListView, instead of notifying one attached to the old view.
        workReportAdapter = null;
        allWorkReportAdapter = null;
        initList(rootView);
        return rootView;
    }

    /**
     * Only a count of exactly 27 starts a refresh; any other count is ignored.
     */
    public void onEventMainThread(StageStatistic count) {
        if (27 == count.getCount() && mPullRefreshListView != null){
            mPullRefreshListView.doPullRefreshing(true,500);
        }
    }

    public void onEventMainThread(Dynamic dynamic) {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.doPullRefreshing(true,500);
        }
    }

    /**
     * getArguments() must be non-null and should carry "userId". A null userId would throw at the
     * equals calls below.
     */
    private void initList(View view) {
        userId = getArguments().getString("userId");
        mPullRefreshListView.setPullRefreshEnabled(true);
        // Pull-up loading is disabled in favour of scroll loading, so reaching the list's end is
        // what calls onPullUpToRefresh.
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = true;
                // A full reload may have more pages again, so hasMoreData is reset here and
                // nowhere else.
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    // A match with the host's userId selects the AllReportLoadTask and
                    // allReportList path; otherwise the UserReportLoadTask and userReportList path
                    // is used.
                    if (userId.equals(activity.userId)) {
                        new AllReportLoadTask().execute("" + WorkReport.workType_Week);
                    } else {
                        // The null second argument arrives as string[1] in fetchPage and is passed
                        // through to the request.
                        new UserReportLoadTask().execute("" + WorkReport.workType_Week, null);
                    }
                } else {
                    // Without a network no task runs, so both completions are called here to stop
                    // the spinner, and the empty layout shows the network error.
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                    nullLayout.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    tv_error.setText(R.string.net_error);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loading more keeps hasMoreData as it is and appends the next page instead of
                // replacing the list.
                isRefreshing = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    if (userId.equals(activity.userId)) {
                        new AllReportLoadTask().execute("" + WorkReport.workType_Week);
                    } else {
                        new UserReportLoadTask().execute("" + WorkReport.workType_Week, null);
                    }
                } else {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes whichever list backs the current adapter, chosen by the same
                // userId test used for loading.
                Dynamic bean = new Dynamic();
                if (userId.equals(activity.userId)) {
                    bean.setDynId(allReportList.get(position).dynId + "");
                } else {
                    bean.setDynId(userReportList.get(position).dynId + "");
                }
                Intent intents = new Intent(activity, WorkReportDynamicDetailActivity.class);
                intents.putExtra("bean", bean);
                activity.startActivity(intents);
            }
        });
        // Starts the first load through the same pull-down path as a user gesture, so isRefreshing
        // and hasMoreData are set before the task runs.
        mPullRefreshListView.doPullRefreshing(true,500);

    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so it is available to initList, which runs later from
        // onCreateView.
        this.activity = (AllDownWorkReportActivity) activity;
        super.onAttach(activity);
    }

    @Override
     public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields, so async results that arrive afterward skip their view updates.
        ButterKnife.unbind(this);
    }

    /**
     * Fetches one page of the single user's reports in doInBackground and applies it on the main
     * thread in onPostExecute.
     */
    public class UserReportLoadTask extends AsyncTask <String, String, String> {
        @Override
        protected String doInBackground(String... string) {
            return fetchPage(string);
        }

        @Override
        protected void onPostExecute(String resultJson){
            applyResult(resultJson);
        }

        /**
         * The page number is "1" when refreshing, otherwise size / pageSize + 1. For example, 20
         * loaded rows gives 20 / 10 + 1 = "3".
         */
        protected String fetchPage(String ... string) {
            return ApiRequests.queryChildWorkReports(userId, string[0],
                    isRefreshing?"1":"" + (userReportList.size() / pageSize + 1), string[1]);
        }

        protected void applyResult(String s) {
            // AsyncTask's default onPostExecute does nothing.
            super.onPostExecute(s);
            // The page is parsed only when this returns true. Otherwise the else branch shows the
            // server timeout message.
            if (SessionManager.getInstance().handleResponseWithDialog(activity, s, dialog)) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    String recordsJson = jsonObj.getString("records");
                    List<WorkReportList> list = JsonUtils.fromJson(recordsJson, new TypeToken<List<WorkReportList>>() {
                    }.getType());
                    if (list != null) {
                        // For example, a page of 7 rows (7 < 10) marks the list as having no more
                        // data.
                        if (list.size() < pageSize) {
                            hasMoreData = false;
                        }
                        // The old rows are dropped only on a pull-down refresh, and only after a
                        // page has parsed successfully.
                        if (isRefreshing) {
                            userReportList.clear();
                        }
                        userReportList.addAll(list);

                        // The first successful page creates the adapter and attaches it to the
                        // ListView. Later pages only notify it, because it already holds
                        // userReportList.
                        if (workReportAdapter == null) {
                            workReportAdapter = new WorkReportListAdapter(activity, userReportList);
                            listView.setAdapter(workReportAdapter);
                        } else {
                            workReportAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // On refresh this saves 0 / 10 + 1 = 1. Otherwise, with 20 rows it saves 20 /
                    // 10 + 1 = 3.
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, (isRefreshing ? 0 : userReportList.size()) / pageSize + 1);
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, userReportList.size());
                    // The view may already be unbound when the task finishes, so the UI is touched
                    // only while it exists.
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        nullLayout.setVisibility(View.GONE);
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMoreData);
                    }
                }
            } else {
                // All three views are checked because unbinding nulls each of them.
                if (mPullRefreshListView != null && nullLayout!=null && tv_error!=null) {
                    mPullRefreshListView.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.connect_server_out_time);
                }
            }
        }

    }

    /**
     * Mirrors UserReportLoadTask, but it queries by the host activity's userId with no extra
     * parameter and fills allReportList and allWorkReportAdapter.
     */
    public class AllReportLoadTask extends AsyncTask <String, String, String> {
        @Override
        protected String doInBackground(String... string) {
            return fetchPage(string);
        }

        @Override
        protected void onPostExecute(String resultJson){
            applyResult(resultJson);
        }

        protected String fetchPage(String ... string) {
            // The same page rule as the single-user task, computed from allReportList's size
            // instead.
            return ApiRequests.queryChildWorkReportList(activity.userId, string[0],
                    isRefreshing?"1":"" + (allReportList.size() / pageSize + 1));
        }

        protected void applyResult(String s) {
            super.onPostExecute(s);
            if (SessionManager.getInstance().handleResponseWithDialog(activity, s, dialog)) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    String recordsJson = jsonObj.getString("records");
                    List<WorkReportList> list = JsonUtils.fromJson(recordsJson, new TypeToken<List<WorkReportList>>() {
                    }.getType());
                    if (list != null) {
                        if (list.size() < pageSize) {
                            hasMoreData = false;
                        }
                        if (isRefreshing) {
                            // Only allReportList is cleared, so the other list keeps its rows.
                            allReportList.clear();
                        }
                        allReportList.addAll(list);

                        if (allWorkReportAdapter == null) {
                            allWorkReportAdapter = new AllWorkReportListAdapter(activity, allReportList);
                            listView.setAdapter(allWorkReportAdapter);
                        } else {
                            allWorkReportAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The saved page and count come from allReportList, so they overwrite whatever
                    // the other task stored under the same keys.
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, (isRefreshing ? 0 : allReportList.size()) / pageSize + 1);
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, allReportList.size());
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        nullLayout.setVisibility(View.GONE);
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMoreData);
                    }
                }
            } else {
                if (mPullRefreshListView != null && nullLayout!=null && tv_error!=null) {
                    mPullRefreshListView.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.connect_server_out_time);
                }
            }
        }
    }
}
