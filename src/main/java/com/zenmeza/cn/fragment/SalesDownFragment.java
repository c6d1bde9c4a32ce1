/*
 * Shows a paged list of promotions with search state SEARCH_STATE_2, ten per page, for a user id
 * read from AppPrefs when the view is created. A pull-down refresh or a scroll to the end starts a
 * LoadPromotesTask. The task gets JSON through ApiRequests.queryCustomerStatePage, parses it into
 * a PromoteBean with Gson, and merges the items into the promotes list that backs the adapter. The
 * isRefreshing and hasMoreData flags are set before each task and read in handleResult. When there
 * is no network on refresh, the list is hidden and a tappable error view is shown; tapping it
 * starts the refresh again. The host must be a SalesDownManagerActivity.
 */
package com.zenmeza.cn.fragment;

import android.annotation.SuppressLint;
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
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.activity.sales.SalesDownManagerActivity;
import com.zenmeza.cn.adapter.AuditSalesAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.PromoteBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 促销列表（状态2），按登录用户分页加载
 */
public class SalesDownFragment extends Fragment {
    private PullToRefreshListView refreshList;
    private ListView listView;
    /**
     * The adapter wraps this same list instance, so changes made in handleResult appear after
     * notifyDataSetChanged.
     */
    private List<Promote> promotes = null;
    private final int pageSize = 10;
    private boolean hasMoreData = true; // 更多数据
    /**
     * True makes the next result replace the list and request page 1; false appends the next page.
     */
    private boolean isRefreshing = true;
    private AuditSalesAdapter adapter;
    private SalesDownManagerActivity activity;
    /**
     * Read once per view creation, so later changes to the stored id are not seen until the view
     * is rebuilt.
     */
    String userId;
    private TextView countView;
    private TextView errorView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is a different activity type.
        this.activity = (SalesDownManagerActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared so that the first result for a newly created ListView sets a fresh adapter on
        // it.
        adapter = null;
        promotes = new ArrayList<Promote>();
        userId = AppPrefs.getXiashuUserId(activity);
        return inflater.inflate(R.layout.frag_sales_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        countView = (TextView) view.findViewById(R.id.tv_sales_listcount);
        errorView = (TextView) view.findViewById(R.id.tv_sales_error);
        view.findViewById(R.id.ll_sales_bottom).setVisibility(View.GONE);
        refreshList = (PullToRefreshListView) view
                .findViewById(R.id.lv_sales_list);
        // Unlike the state-1 list, the user can refresh here by pulling down.
        refreshList.setPullRefreshEnabled(true);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        setupListeners();
    }

    private void setupListeners() {
        refreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                            isRefreshing = true;
                            hasMoreData = true;
                            // The page is 0 / 10 + 1 = 1 on refresh; the empty string is passed
                            // through as the second query argument.
                            new LoadPromotesTask().execute(new String[]{userId, "", Promote.SEARCH_STATE_2,
                                    ((isRefreshing ? 0 : promotes.size()) / pageSize + 1)
                                            + ""});
                        } else {
                            // With no network on refresh, the count and title are forced to 0 and
                            // the list is hidden behind the error view.
                            countView.setText("共有0条数据");
                            activity.updateTitle("0");
                            refreshList.onPullDownRefreshComplete();
                            errorView.setText(R.string.net_error);
                            errorView.setVisibility(View.VISIBLE);
                            refreshList.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                            isRefreshing = false;
                            // Reset here as well; a short page in handleResult turns it off again.
                            hasMoreData = true;
                            new LoadPromotesTask().execute(new String[]{userId, "", Promote.SEARCH_STATE_2,
                                    ((isRefreshing ? 0 : promotes.size()) / pageSize + 1)
                                            + ""});
                        } else {
                            // Without a network a scroll load just ends its indicator and keeps
                            // the current items.
                            refreshList.onPullUpRefreshComplete();
                        }
                    }
                });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // adapter is set by the time rows can be clicked, because rows come only from
                // handleResult.
                Promote promote = (Promote) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("PID", promote.getPromoteId());
                intent.setClass(getActivity(),
                        NewSalesDetailActivity.class);
                intent.putExtra("result_name", "促销列表");
                startActivity(intent);
            }
        });
        // Tapping the error restores the list and starts the same refresh as the initial load.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                refreshList.setVisibility(View.VISIBLE);
                refreshList.doPullRefreshing(true, 500);
            }
        });
        // Starts the first load as soon as the listeners are in place.
        refreshList.doPullRefreshing(true, 500);
    }

    @SuppressLint("SimpleDateFormat")
    private void updateLastUpdated() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String date = dateFormat
                .format(new Date(System.currentTimeMillis()));
        refreshList.setLastUpdatedLabel(date);
    }

    private class LoadPromotesTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // The String[] given to execute arrives unchanged as the varargs array, so the cast
            // succeeds.
            return fetchPromotes((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            PromoteBean list = (PromoteBean) result;
            handleResult(list);
        }

        protected PromoteBean fetchPromotes(String... params)

        {

            // Unlike the state-1 fragment, there is no try/catch here; the raw response goes
            // straight to the session check.
            String response = ApiRequests.queryCustomerStatePage(params[0], params[1], params[2], params[3]);
            // Only a response accepted by handleResponseCode is parsed; otherwise the task yields
            // null.
            if (SessionManager.getInstance().handleResponseCode(activity, response)) {
                Gson gson = new Gson();
                PromoteBean mPromoteBean = gson.fromJson(response, PromoteBean.class);
                return mPromoteBean;
            }
            return null;

        }

        protected void handleResult(PromoteBean list) {
            if (list != null) {
                try {
                    List<Promote> items = list.getList();
                    // On refresh the old items are dropped before the new page is added; scroll
                    // loads append.
                    if (isRefreshing) {
                        promotes.clear();
                    }
                    // A page shorter than 10 marks the end, and setHasMoreData below passes this
                    // on to the list.
                    if (items.size() < pageSize) {
                        hasMoreData = false;
                    }
                    promotes.addAll(items);
                    if (adapter == null) {
                        adapter = new AuditSalesAdapter(activity, promotes);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // An exception while merging is printed, and the finally block still ends the
                    // indicators and updates the labels.
                    e.printStackTrace();
                } finally {

                    // The next page number, computed after the merge, is saved with the item
                    // count: 1 after a refresh, and 3 after appending to reach 20 items.
                    int pageNo = (isRefreshing ? 0 : promotes.size()) / pageSize + 1;
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, promotes.size());

                    // Both completion calls are needed because one handler finishes both pull-down
                    // and scroll loads.
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    refreshList.setHasMoreData(hasMoreData);
                    countView.setText("共有" + (list == null ? 0 : list.getTotal()) + "条数据");
                    activity.updateTitle((list == null ? 0 : list.getCount()) + "");
                    updateLastUpdated(); // 设置更新时间
                }
            } else {
                // Null result: held items are kept, but the count line and title show 0 because
                // list is null.
                int pageNo = (isRefreshing ? 0 : promotes.size()) / pageSize + 1;
                AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, promotes.size());
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setHasMoreData(hasMoreData);
                countView.setText("共有" + (list == null ? 0 : list.getTotal()) + "条数据");

                activity.updateTitle((list == null ? 0 : list.getCount()) + "");
                updateLastUpdated(); // 设置更新时间
            }
        }
    }

}
