/*
 * Lists ProceedsRecord rows for the subordinate id the host stored, ten per page. A pull-down
 * reloads from page one, and scrolling to the end loads the next page. The host cached in onAttach
 * is the Context for preferences, network checks and the adapter. RecordLoadTask runs the request
 * off the main thread, choosing the page from isRefresh and records.size(), then merges the reply
 * into records on the main thread, where the adapter reads it. Opening a row sets
 * HUIKUAN_CHECK_KEY, which gates the reload in onResume.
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
import com.zenmeza.cn.activity.order.HuikuanRecordDetailActivity;
import com.zenmeza.cn.adapter.ProceedsRecordAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.ProceedsRecord;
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
 * 回款--回款记录
 */

public class ProceedsRecordManagerFragment extends Fragment implements ScrollStateCallBack {
    User user;
    /**
     * Assigned in onAttach; hosting this fragment in any other activity type fails that cast.
     */
    HuikuanDownManagerActivity activity;
    private PullToRefreshListView refreshListView;//动态加载
    ListView listView;
    private TextView errorView, countView;
    /**
     * Must agree with the server's page size, since both the page number and the end of paging are
     * derived from it.
     */
    private final int pageSize = 10;
    /**
     * The adapter's backing list, cleared and refilled in place rather than replaced.
     */
    List<ProceedsRecord> records;
    String userId;
    boolean hasMoreData = true;
    /**
     * Chooses between a reload from page 1 and a scroll load of the next page; the task reads it
     * on both threads.
     */
    boolean isRefresh = true;
    int totalCount = 0;
    ProceedsRecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = UserLoginDao.getInstance(activity).getUser();
        View v = inflater.inflate(R.layout.fragment_huikuan_record, null);
        // Requests use the subordinate's id that HuikuanDownManagerActivity stored, not the id from user.
        userId = AppPrefs.getXiashuUserId(activity);
        records = new ArrayList<>();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        setupListeners();
    }

    private void initViews(View v) {
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.huikuan_record_list);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setListViewScrollStateCallBack(this);
        listView = refreshListView.getRefreshableView();// 获取到内部的ListView对象
        errorView = (TextView) v.findViewById(R.id.huikuan_record_error);
        countView = (TextView) v.findViewById(R.id.huikuan_record_list_count);
        countView.setText("共有0条数据");

    }

    private void setupListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                // Each reload resets paging, so a list that once ended short can grow again.
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity))
                    new RecordLoadTask().execute("");
                else {
                    // With no task to finish it, this branch stops the indicator itself; unlike
                    // the other record list, it leaves countView showing the last total.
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
                    new RecordLoadTask().execute("");
                else
                    refreshListView.onPullUpRefreshComplete();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                ProceedsRecord bean = (ProceedsRecord) ((ListView) parent).getItemAtPosition(position);
                if (bean != null) {
                    // Setting the flag keeps onResume from reloading when
                    // HuikuanRecordDetailActivity closes; ProceedsRecordAllFragment uses the same
                    // key.
                    AppPrefs.saveLongValue(activity, AppConstants.HUIKUAN_CHECK_KEY, 1);
                    Intent i = new Intent(activity, HuikuanRecordDetailActivity.class);
                    i.putExtra("bean", bean);
                    // The host gets the result for request code 13; this fragment has no
                    // onActivityResult of its own.
                    getActivity().startActivityForResult(i, 13);
                }
            }
        });
        // First load, started by driving the pull-down callback from code.
        refreshListView.doPullRefreshing(true, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPrefs.getLongValue(activity, AppConstants.HUIKUAN_CHECK_KEY) == 0) {
            refreshListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (HuikuanDownManagerActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onScrollState(int flag) {
    }

    public class RecordLoadTask extends AsyncTask<String, Object, String> {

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
            int currentPage = isRefresh ? 0 : records.size();
            // A reload requests page 1; a scroll load with 40 rows requests 40 / 10 + 1 = page 5.
            return ApiRequests.queryOrderDeliveriesAlt(userId, "", currentPage / pageSize + 1);
        }

        protected void applyResult(String data) {
            try {
                // If this returns false, parsing is skipped and only the finally block runs.
                if (SessionManager.getInstance().handleResponseCode(activity, data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    // Shown as the total even when only some pages are loaded.
                    totalCount = Integer.parseInt(jsonObject.getString("totalCount"));
                    String records1 = jsonObject.getString("records");
                    Gson gson = new Gson();
                    List<ProceedsRecord> recordList = gson.fromJson(records1, new TypeToken<List<ProceedsRecord>>() {
                    }.getType());
                    // Gson returns null for a JSON null records field, which leaves the list
                    // unchanged.
                    if (recordList != null) {
                        // A page shorter than 10, such as 4 rows, ends paging until the next
                        // pull-down.
                        if (recordList.size() < pageSize)//server little page size
                            hasMoreData = false;
                        if (isRefresh)
                            records.clear();
                        records.addAll(recordList);
                        // On a reload a new adapter wraps the cleared list; on an append the
                        // existing adapter is notified.
                        if (adapter == null || isRefresh) {
                            adapter = new ProceedsRecordAdapter(activity, records);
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
                // Parse errors are only logged; old rows stay visible.
                e.printStackTrace();
            } finally {
                // Evaluated after the merge, so it stores the next page: 20 rows give 3, and a
                // reload gives 1.
                int currentPage = isRefresh ? 0 : records.size();
                // The other list fragments write the same keys, so these reflect the latest load
                // of any of them.
                AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, currentPage / pageSize + 1);
                AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, records.size());
                // Called for either gesture and either outcome, so neither indicator is left
                // running.
                refreshListView.onPullUpRefreshComplete();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.setHasMoreData(hasMoreData);
            }
        }
    }

}
