/*
 * Lists the user's agreements returned for state argument "1" in pages of ten, with pull-down
 * reload and scroll loading, and reloads on any AgreementBean event. initView wires the pull
 * listeners, which set the refreshing and hasMore flags before starting a LoadTask. The task
 * fetches on a worker thread; handleResponse then merges the rows into agreements, refreshes the
 * adapter and count label, and always closes the indicators. Opening a row stores 1 under
 * ORDER_NOT_CHECK_KEY, and onResume reloads only while that key reads 0.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.MyOrderReleseMainActivity;
import com.zenmeza.cn.activity.order.NewAgreementDetailActivity;
import com.zenmeza.cn.adapter.OrderHistoryAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.pulltorefresh.ScrollStateCallBack;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 我的单子 ----审核状态Fragment
 */
public class MyAgreementNotCheckFragment extends Fragment implements
        OnClickListener, ScrollStateCallBack {
    ListView listView;

    TextView orderCountView;

    private PullToRefreshListView refreshView;

    private TextView errorView;

    private MyOrderReleseMainActivity activity;

    /**
     * Recreated in onCreateView; LoadTask appends each page here, and fetchPage derives the next
     * page number from its size.
     */
    private List<AgreementBean> agreements;

    private User user;

    /**
     * Built on the first successful response, then only notified for later pages.
     */
    OrderHistoryAdapter adapter = null;

    private int totalCount = 0;

    View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. Both calls take this same fragment instance.
        EventBus.getDefault().register(this);
    }

    /**
     * eventbus事件处理
     */
    public void onEventMainThread(AgreementBean agb) {
        // Unlike the StageStatistic handler, every AgreementBean event reloads from page one
        // regardless of its fields.
        Logger.logError("MyAgreeMentNotCheckFrag","eventbus 收到了通知！");
        refreshView.doPullRefreshing(true, 500);
    }

    public  void onEventMainThread(StageStatistic stageStatistic){
        if(stageStatistic.getCount() == 37){
            refreshView.doPullRefreshing(true, 500);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_myordercheck, null);
        adapter = null;
        agreements = new ArrayList<AgreementBean>();
        initView(rootView);
        return rootView;
    }

    void initView(View view) {
        // Read once per view creation; fetchPage later dereferences it on the worker thread to get
        // the user id.
        user = UserLoginDao.getInstance(activity).getUser();
        orderCountView = (TextView) view.findViewById(R.id.order_list_count);
        // Shows a zero count until the first response replaces it.
        orderCountView.setText("共有0条数据");
        errorView = (TextView) view.findViewById(R.id.tv_order_error);
        refreshView = (PullToRefreshListView) view
                .findViewById(R.id.lv_order_list);
        refreshView.setPullRefreshEnabled(true);
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(true);
        refreshView.setListViewScrollStateCallBack(this);

        listView = refreshView.getRefreshableView();
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignores taps before any row is loaded.
                if (agreements == null || agreements.size() <= 0)
                    return;
                AgreementBean agb = (AgreementBean) adapter
                        .getItem(position);

                if (agb != null) {
                    // Stored before leaving for the detail screen, so that onResume on return
                    // finds a nonzero value and skips the reload.
                    AppPrefs.saveLongValue(activity, AppConstants.ORDER_NOT_CHECK_KEY, 1);
                    String orderId = agb.getOrderId() + "";
                    Intent intent = new Intent(activity,
                            NewAgreementDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }
            }

        });

        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshBase) {
                        refreshing = true;
                        hasMore = true;
                        // checkNetworkOrToast decides the branch; when it returns false no task
                        // runs, so this branch must close the indicator itself.
                        if (NetworkUtil.getInstance().checkNetworkOrToast(
                                activity)) {
                            new LoadTask().execute();
                        } else {
                            // An offline refresh hides the list behind the error text and resets
                            // the count to zero, though agreements keeps its rows.
                            orderCountView.setText("共有0条数据");
                            errorView.setText(R.string.net_error);
                            errorView.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                            refreshView.onPullDownRefreshComplete();
                        }

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshBase) {
                        // With refreshing false the next page follows the loaded rows; for
                        // example, 10 rows give 10 / 10 + 1 = 2.
                        refreshing = false;
                        if (NetworkUtil.getInstance().checkNetworkOrToast(
                                activity)) {
                            new LoadTask().execute();
                        } else {
                            refreshView.onPullUpRefreshComplete();
                        }
                    }
                });
        // Starts the first load as soon as the view is built, with the same arguments the event
        // handlers use.
        refreshView.doPullRefreshing(true, 500);
    }

    @Override
    public void onScrollState(int scrollState) {
    }

    /**
     * Shared by the page-number formula and the last-page test in handleResponse.
     */
    private final int pageSize = 10;

    /**
     * Written on the main thread by the pull listeners and handleResponse, and read by fetchPage
     * on the worker thread.
     */
    boolean hasMore = true;
    boolean refreshing = true;

    /**
     * Each pull creates a new instance; doInBackground returns the raw response from fetchPage,
     * and onPostExecute hands it to handleResponse on the main thread.
     */
    public class LoadTask extends AsyncTask<String, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return fetchPage(arg0);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        protected String fetchPage(String... params) {
            // The third argument "1" is the only request argument that differs from the sibling
            // fragments; a refresh always asks for page 1.
            return ApiRequests.queryStatePageAn(user.getUserId(), String.valueOf((refreshing ? 0
                    : agreements.size()) / pageSize + 1), "1");
        }

        protected void handleResponse(String response) {
            try {
                // Rows are parsed only when SessionManager accepts the response; the finally block
                // runs either way.
                if (SessionManager.getInstance().handleResponseCode(
                        activity, response)) {

                    JSONObject jsonobject = new JSONObject(response);

                    totalCount = Integer.parseInt(jsonobject.getString("num"));

                    Gson gson = new Gson();
                    // Gson reads the contractlist string as a JSON array of AgreementBean; a null
                    // result leaves the rows, the label and hasMore untouched.
                    List<AgreementBean> lstOrderBeans = gson.fromJson(
                            jsonobject.getString("contractlist"),
                            new TypeToken<List<AgreementBean>>() {
                            }.getType());
                    if (lstOrderBeans != null) {
                        // Fewer than 10 items, for example 4, means no further page; hasMore stays
                        // false until the next pull-down.
                        if (lstOrderBeans.size() < pageSize) {
                            hasMore = false;
                        }
                        if (refreshing) {
                            // Clearing waits until the new page has parsed, so a JSONException
                            // keeps the old rows.
                            agreements.clear();
                        }
                        agreements.addAll(lstOrderBeans);
                        if (adapter == null) {
                            adapter = new OrderHistoryAdapter(activity, agreements);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        orderCountView.setText("共有" + totalCount + "条数据");
                        errorView.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The same LIST_PAGE_NO_KEY and LIST_COUNT_KEY are written by the sibling
                // agreement fragments, so the stored values reflect whichever task finished last.
                AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY,
                        ((refreshing ? 0 : agreements.size()) / pageSize + 1));
                AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY,
                        agreements.size());
                // Both indicators are closed because one task class serves both pull-down and
                // scroll loading.
                refreshView.onPullUpRefreshComplete();
                refreshView.onPullDownRefreshComplete();
                refreshView.setHasMoreData(hasMore);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (MyOrderReleseMainActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public void onClick(View arg0) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only while ORDER_NOT_CHECK_KEY reads 0.
        if(AppPrefs.getLongValue(activity,AppConstants.ORDER_NOT_CHECK_KEY) == 0) {
            refreshView.doPullRefreshing(true, 500);
        }
    }
}
