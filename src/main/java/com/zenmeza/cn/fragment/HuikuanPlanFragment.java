/*
 * Lists the proceeds-plan records of one order page by page in a pull-to-refresh list and opens a
 * detail screen when a record is tapped. A pull-down resets paging and requests page 1, and a
 * pull-up asks for the next page, which is computed from how many plans are already held. Both run
 * LoadPlansTask, which fetches on a background thread and parses the JSON into ProceedsPlan
 * objects. On the main thread it then replaces or extends plans and records the page number and
 * count in AppPrefs. The refreshFromTop and hasMoreData flags are set by the listeners before each
 * task starts and are read when its result arrives.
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
import com.zenmeza.cn.activity.order.HuikuanPlanDetailActivity;
import com.zenmeza.cn.adapter.ProceedsPlanAdapter2;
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

public class HuikuanPlanFragment extends Fragment implements ScrollStateCallBack {
    User user;
    Activity activity;
    ProceedsPlanAdapter2 adapter;
    ListView listView;
    TextView countText;
    List<ProceedsPlan> plans;
    private PullToRefreshListView refreshList;
    private TextView errorText;
    private String orderId;
    /**
     * Page size used both to work out the next page number and to spot the last page when fewer
     * records come back.
     */
    private final int pageSize = 10;

    /**
     * Cleared when a page comes back short; only a pull-down sets it true again.
     */
    boolean hasMoreData = true;
    /**
     * Chooses between replacing the list (pull-down) and appending to it (pull-up) for the task in
     * flight.
     */
    boolean refreshFromTop = true;
    int totalCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The logged-in user supplies the userId sent with every page request.
        user = UserLoginDao.getInstance(activity).getUser();
        orderId = getArguments().getString("orderId");
        View v = inflater.inflate(R.layout.fragment_huikuan_plan, null);
        plans = new ArrayList<>();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        bindListeners();
    }

    private void initViews(View view) {
        refreshList = (PullToRefreshListView) view.findViewById(R.id.huikuan_plan_list);
        refreshList.setPullRefreshEnabled(true);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        refreshList.setListViewScrollStateCallBack(this);
        listView = refreshList.getRefreshableView();
        errorText = (TextView) view.findViewById(R.id.huikuan_plan_error);
        countText = (TextView) view.findViewById(R.id.huikuan_plan_list_count);
        // The count row is hidden from the start, so countText changes are not visible in this
        // layout.
        view.findViewById(R.id.list_count_layout).setVisibility(View.GONE);
    }

    private void bindListeners() {
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging, so both flags go back to their first-page values
                // before the request.
                refreshFromTop = true;
                hasMoreData = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new LoadPlansTask().execute("");
                } else {
                    // Offline: the list is replaced by the network error text and the pull
                    // indicator is stopped, because no task will run to stop it.
                    countText.setText("共有0条数据");
                    errorText.setText(R.string.net_error);
                    errorText.setVisibility(View.VISIBLE);
                    refreshList.setVisibility(View.GONE);
                    refreshList.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up keeps hasMoreData as it is, so paging stops once a short page has been
                // seen.
                refreshFromTop = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                    new LoadPlansTask().execute("");
                } else {
                    refreshList.onPullUpRefreshComplete();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                ProceedsPlan p = (ProceedsPlan) listView.getItemAtPosition(position);
                if (p != null) {
                    Intent i = new Intent(activity, HuikuanPlanDetailActivity.class);
                    i.putExtra("planId", p.getPlanId());
                    // Started from the host activity with request code 12, so the result goes to
                    // the activity's onActivityResult and not to this fragment's.
                    getActivity().startActivityForResult(i, 12);
                }
            }
        });
        // Starts the first load through the pull-down path, so the flags are reset the same way as
        // for a manual refresh.
        refreshList.doPullRefreshing(true, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the top on each resume only while the stored value under
        // SALES_NOT_CHECK_KEY is 0.
        if (AppPrefs.getLongValue(activity, AppConstants.SALES_NOT_CHECK_KEY) == 0) {
            refreshList.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Required by ScrollStateCallBack; scroll states need no handling here.
     */
    @Override
    public void onScrollState(int state) {
    }

    public class LoadPlansTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestPlans(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            onPlansLoaded(result);
        }

        protected String requestPlans(String... params) {
            // Page number is 1 for a pull-down; for a pull-up with 20 plans held it is 20 / 10 + 1
            // = 3.
            return ApiRequests.queryOrderRecordPage(user.getUserId(), orderId, (refreshFromTop ? 0 : plans.size()) / pageSize + 1);
        }

        protected void onPlansLoaded(String json) {
            try {
                if (SessionManager.getInstance().handleResponseCode(activity, json)) {
                    JSONObject obj = new JSONObject(json);
                    // totalCount arrives as a string field and is parsed into an int.
                    totalCount = Integer.parseInt(obj.getString("totalCount"));
                    String js = obj.getString("records");
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<List<ProceedsPlan>>() {
                    }.getType();
                    List<ProceedsPlan> rst = gson.fromJson(js, type);
                    // A null record list leaves plans unchanged; the finally block still stops the
                    // indicators.
                    if (rst != null) {
                        // A short page ends paging.
                        if (rst.size() < pageSize)
                            hasMoreData = false;
                        if (refreshFromTop) {
                            plans.clear();
                        }
                        plans.addAll(rst);
                        // A top refresh builds a new adapter, while an append only notifies the
                        // existing one.
                        if (adapter == null || refreshFromTop) {
                            adapter = new ProceedsPlanAdapter2(activity, plans);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        countText.setText("共有" + totalCount + "条数据");
                        errorText.setVisibility(View.GONE);
                        refreshList.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Saves the page number for the current mode, e.g. 1 after a pull-down, or 25 / 10
                // + 1 = 3 after a pull-up brings the total to 25, along with the number of plans
                // held.
                int pageNo = (refreshFromTop ? 0 : plans.size()) / pageSize + 1;
                AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, plans.size());
                // Both indicators are completed whichever one started the load, and the paging
                // state is passed to the list.
                refreshList.onPullUpRefreshComplete();
                refreshList.onPullDownRefreshComplete();
                refreshList.setHasMoreData(hasMoreData);
            }
        }
    }
}
