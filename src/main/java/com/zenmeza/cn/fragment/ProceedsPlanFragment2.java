/*
 * Lists ProceedsPlan rows for the user id the host activity stored, ten per page. A pull-down
 * reloads from page one, and scrolling to the end fetches the next page. The host cached in
 * onAttach is the Context for every preference, network and adapter call. Each gesture starts a
 * PlanLoadTask: its background half picks the page from isRefresh and the size of plans, and its
 * UI half merges the reply into plans, the list the adapter reads. A flag saved when a row is
 * opened decides whether onResume reloads.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.HuikuanDownManagerActivity;
import com.zenmeza.cn.activity.order.HuikuanPlanDetailActivity;
import com.zenmeza.cn.adapter.ProceedsPlanDetailAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.ProceedsPlan;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回款--回款计划
 */

public class ProceedsPlanFragment2 extends Fragment implements ScrollStateCallBack {
    User user;
    /**
     * Set in onAttach; any host other than HuikuanDownManagerActivity fails the cast there.
     */
    HuikuanDownManagerActivity activity;
    private PullToRefreshListView refreshListView;//动态加载
    ListView listView;
    private TextView errorView;
    TextView countView;
    /**
     * Must match the server's page size, because the page asked for is list size / pageSize + 1
     * and a shorter reply is taken as the last page.
     */
    private final int pageSize = 10;
    List<ProceedsPlan> plans;
    boolean hasMoreData = true;
    /**
     * True for a pull-down reload, false for a scroll load; it decides both the page requested and
     * whether old rows are dropped.
     */
    boolean isRefresh = true;
    int totalCount = 0;
    ProceedsPlanDetailAdapter adapter;
    String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = UserLoginDao.getInstance(activity).getUser();
        View v = inflater.inflate(R.layout.fragment_huikuan_plan, null);
        // Requests use the subordinate's id that HuikuanDownManagerActivity stored, not the id from user.
        userId = AppPrefs.getXiashuUserId(activity);
        plans = new ArrayList<>();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        setupListeners();
    }

    private void initViews(View v) {
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.huikuan_plan_list);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setListViewScrollStateCallBack(this);
        listView = refreshListView.getRefreshableView();// 获取到内部的ListView对象
        errorView = (TextView) v.findViewById(R.id.huikuan_plan_error);
        countView = (TextView) v.findViewById(R.id.huikuan_plan_list_count);
        countView.setText("共有0条数据");

    }

    private void setupListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity))
                    new PlanLoadTask().execute("");
                else {
                    // No task runs on this path, so this branch zeroes the count, shows the error
                    // in place of the list and stops the indicator itself.
                    countView.setText("共有0条数据");
                    errorView.setText(R.string.net_error);
                    errorView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    refreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity))
                    new PlanLoadTask().execute("");
                else
                    refreshListView.onPullUpRefreshComplete();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                ProceedsPlan bean = (ProceedsPlan) ((ListView) parent).getItemAtPosition(position);
                if (bean != null) {
                    // Marks the list as seen, so onResume, which runs again when the detail screen
                    // closes, skips the reload.
                    AppPrefs.saveLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY, 1);
                    Intent i = new Intent(activity, HuikuanPlanDetailActivity.class);
                    i.putExtra("planId", bean.getPlanId());
                    // Launched through the host, so the result for request code 12 reaches the
                    // activity, not this fragment.
                    getActivity().startActivityForResult(i, 12);
                }
            }
        });
        // Starts the first load by driving the pull-down refresh from code, through the same
        // callback a user gesture reaches.
        refreshListView.doPullRefreshing(true, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPrefs.getLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY) == 0) {
            refreshListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (HuikuanDownManagerActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onScrollState(int scrollState) {
    }

    public class PlanLoadTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestPage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            applyResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestPage(String... params) {
            // A reload asks for page 1; a scroll load with 20 rows already loaded asks for 20 / 10
            // + 1 = page 3.
            int currentPage = isRefresh ? 0 : plans.size();
            return ApiRequests.queryOrderRecordPageAlt(userId, "", currentPage / pageSize + 1);
        }

        protected void applyResult(String data) {
            try {
                // On false the rows stay as they were and only the finally block runs.
                if (SessionManager.getInstance().handleResponseCode(activity, data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    // The server's overall count, shown in countView, not the number of rows
                    // loaded so far.
                    totalCount = Integer.parseInt(jsonObject.getString("totalCount"));
                    String records = jsonObject.getString("records");
                    Gson gson = new Gson();
                    List<ProceedsPlan> planList = gson.fromJson(records, new TypeToken<List<ProceedsPlan>>() {
                    }.getType());
                    // Gson yields null when records is JSON null; the list and views then stay as
                    // they were.
                    if (planList != null) {
                        // A full page of 10 may be followed by more; a page of 7 ends paging until
                        // the next pull-down.
                        if (planList.size() < pageSize)//server little page size
                            hasMoreData = false;
                        if (isRefresh)
                            plans.clear();
                        plans.addAll(planList);
                        // A reload binds a new adapter over the cleared list; an append only
                        // notifies the existing one.
                        if (adapter == null || isRefresh) {
                            adapter = new ProceedsPlanDetailAdapter(activity, plans);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        countView.setText("共有" + totalCount + "条数据");
                        errorView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the previous rows stay on screen.
                e.printStackTrace();
            } finally {
                // Computed after the merge, so it names the next page: 30 rows are stored as page
                // 4, a reload as page 1.
                int currentPage = isRefresh ? 0 : plans.size();
                AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, currentPage / pageSize + 1);
                AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, plans.size());
                // Runs on success and failure alike, so both indicators stop whichever gesture
                // started the task.
                refreshListView.onPullUpRefreshComplete();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.setHasMoreData(hasMoreData);
            }
        }
    }

}
