/*
 * Shows a paged list of promotions with search state SEARCH_STATE_1 for the cached user, ten items
 * per page. Each load runs a LoadPromotesTask, which posts userId, state and pageNo to the API off
 * the UI thread, parses the JSON into a PromoteBean with Gson, and then, on the UI thread, merges
 * the items into the promotes list that backs a single adapter. The listener sets the isRefreshing
 * and hasMoreData flags before it starts a task, and handleResult reads them when the result comes
 * back, so they decide whether a response replaces or extends the list. The host must be a
 * SalesDownAllManagerActivity, because onAttach casts to it and every title update goes through
 * it.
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
import com.zenmeza.cn.activity.sales.SalesDownAllManagerActivity;
import com.zenmeza.cn.adapter.AuditSalesAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Promote;
import com.zenmeza.cn.entity.PromoteBean;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 促销列表（状态1），分页加载
 */
public class SalesAllFragment extends Fragment {
    private PullToRefreshListView refreshList;
    private ListView listView;
    /**
     * The adapter holds this same list, so handleResult's addAll and clear show up on screen after
     * notifyDataSetChanged.
     */
    private List<Promote> promotes = null;
    /**
     * A response with fewer items than this is taken as the last page.
     */
    private final int pageSize = 10;
    private boolean hasMoreData = true; // 更多数据
    /**
     * True means the next result replaces the list and page 1 is requested; false means the result
     * is appended.
     */
    private boolean isRefreshing = true;
    private AuditSalesAdapter adapter;
    private SalesDownAllManagerActivity activity;
    private TextView countView;
    private TextView errorView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        this.activity = (SalesDownAllManagerActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on each view creation so that the first result for a new ListView builds and sets
        // a fresh adapter.
        adapter = null;
        promotes = new ArrayList<Promote>();
        return inflater.inflate(R.layout.frag_sales_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        countView = (TextView) view.findViewById(R.id.tv_sales_listcount);
        errorView = (TextView) view.findViewById(R.id.tv_sales_error);
        refreshList = (PullToRefreshListView) view
                .findViewById(R.id.lv_sales_list);
        view.findViewById(R.id.ll_sales_bottom).setVisibility(View.GONE);
        // Pull-down gestures are off, so the first load is started from code at the end of
        // setupListeners.
        refreshList.setPullRefreshEnabled(false);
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
                            hasMoreData = true;
                            isRefreshing = true;
                            //下拉
                            new LoadPromotesTask().execute(new String[]{UserCache.getUser(activity).getUserId(),
                                    Promote.SEARCH_STATE_1,
                                    ((isRefreshing ? 0 : promotes.size()) / pageSize + 1) + ""});
                        } else {
                            // Without a network the error text is shown under the list, while
                            // the count still shows the items already held.
                            countView.setText("共有" + promotes.size() + "条数据");
                            errorView.setText(R.string.net_error);
                            errorView.setVisibility(View.VISIBLE);
                            refreshList.setVisibility(View.VISIBLE);
                            activity.updateTitle("" + promotes.size());
                            refreshList.onPullDownRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
                            isRefreshing = false;
                            new LoadPromotesTask().execute(new String[]{
                                    UserCache.getUser(activity).getUserId(),
                                    Promote.SEARCH_STATE_1,
                                    ((isRefreshing ? 0 : promotes.size()) / pageSize + 1) + ""});
                        } else {
                            countView.setText("共有" + promotes.size() + "条数据");
                            activity.updateTitle("" + promotes.size());
                            refreshList.onPullUpRefreshComplete();
                        }
                    }
                });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // adapter is non-null here, because rows only exist after handleResult has set it.
                Promote promote = (Promote) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("PID", promote.getPromoteId());
                intent.setClass(activity,
                        NewSalesDetailActivity.class);
                intent.putExtra("result_name", "促销列表");
                startActivity(intent);
            }
        });
        // Starts the initial load, because the user cannot start one by pulling down.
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
            // The cast works because execute received a String[] directly as its varargs array, so
            // params is that array.
            return fetchPromotes((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Null when the request threw or handleResponseCode rejected the response.
            PromoteBean list = (PromoteBean) result;
            handleResult(list);
        }

        protected PromoteBean fetchPromotes(String... params)
                 {

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(
                    new BasicNameValuePair("userId", params[0]));
            postParams.add(new BasicNameValuePair("state", params[1]));
            postParams
                    .add(new BasicNameValuePair("pageNo", params[2]));
            String response = null;
            try {
                response = ApiClient.postRequest(ApiUrls.promateMyChildUserList,
                        postParams);
            } catch (Exception e) {
                // A failed request leaves response null, and it is still passed to
                // handleResponseCode below.
                e.printStackTrace();
            }
            // The body is parsed only when handleResponseCode returns true; otherwise the task
            // yields null.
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
                    errorView.setVisibility(View.GONE);
                    // A short page turns off further loading; only a pull-down refresh sets
                    // hasMoreData back to true.
                    if (items.size() < pageSize) {
                        hasMoreData = false;
                    }
                    // Clearing only on refresh lets scroll loads append to what is already shown.
                    if (isRefreshing) {
                        promotes.clear();
                    }
                    promotes.addAll(items);
                    if (adapter == null) {
                        adapter = new AuditSalesAdapter(activity, promotes);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // Computed after the merge; it is 1 after a refresh and, for example, 3 after
                    // appending to reach 20 items. It is stored with the item count.
                    int pageNo = (isRefreshing ? 0 : promotes.size()) / pageSize + 1;
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, promotes.size());

                    // Both completion calls are made because the same handler serves both load
                    // directions.
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    refreshList.setHasMoreData(hasMoreData);
                    updateLastUpdated();
                    // The count line shows the server's total, while the title shows getCount;
                    // list is non-null on this path.
                    countView.setText("共有" + (list == null ? 0 : list.getTotal()) + "条数据");
                    activity.updateTitle((list == null ? 0 : list.getCount()) + "");
                }
            } else {
                // On a failed or rejected load the held items stay, but the ternaries below give
                // 0, so the count line reads 0 and the title reads "0".
                int pageNo = (isRefreshing ? 0 : promotes.size()) / pageSize + 1;
                AppPrefs.saveLongValue(activity, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(activity, AppConstants.LIST_COUNT_KEY, promotes.size());
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setHasMoreData(hasMoreData);
                updateLastUpdated();
                countView.setText("共有" + (list == null ? 0 : list.getTotal()) + "条数据");
                activity.updateTitle((list == null ? 0 : list.getCount()) + "");
            }
        }
    }
}
