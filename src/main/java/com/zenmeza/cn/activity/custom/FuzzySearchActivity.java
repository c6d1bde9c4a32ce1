/*
 * Searches customers by name page by page and shows the matches in a pull-to-refresh list. A
 * pull-down refresh asks for page 1, and scrolling to the bottom asks for the next page, both
 * through SearchTask. The task's main-thread step replaces or extends the customs list behind the
 * adapter and stores the page number and row count in preferences. Pressing the search button
 * takes the trimmed input as the new name, empties the list and reruns setupList, which starts a
 * fresh refresh.
 */
package com.zenmeza.cn.activity.custom;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CustomerListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 客户名称模糊查询页面
 */
public class FuzzySearchActivity extends BaseActivity {

    /**
     * The bound fields are filled only by ButterKnife.bind in onCreate, which must run before
     * setupList reads them.
     */
    @Bind(R.id.tv_error)
    TextView tvError;
    @Bind(R.id.base_listview)
    PullToRefreshListView mPullRefreshListView;

    ListView listView;
    CustomerListAdapter adapter;
    List<Custom> customs;
    String searchName;
    RelativeLayout searchLayout;

    @Bind(R.id.business_search_input)
    EditText mBusinessSearchInput;

    /**
     * Rows per page, used to compute the next page number; handleResult compares the batch size
     * with the literal 10, which equals it.
     */
    private final int pageSize = 10;
    /**
     * Cleared when a batch holds fewer than 10 rows and reset by each pull-down refresh; passed to
     * setHasMoreData after every load.
     */
    boolean hasMore = true;
    /**
     * True for a pull-down refresh, which replaces the list, and false for scroll loading, which
     * appends to it.
     */
    boolean isRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_sea_list);
        ButterKnife.bind(this);
        initBackButton();
        setTitleText("客户查重");
        customs = new ArrayList<Custom>();
        searchName = getIntent().getStringExtra("custName");
        searchLayout = (RelativeLayout) findViewById(R.id.search);
        searchLayout.setVisibility(View.VISIBLE);

        setupList();
    }

    private void setupList() {

        // A name passed in by the launching intent prefills the input; without one only a hint is
        // shown.
        if (StringUtil.isNotEmpty((Object) searchName)) {
            mBusinessSearchInput.setText(searchName);
        } else {
            mBusinessSearchInput.setHint("请输入客户名称");
        }

        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        // Scroll loading is used instead of pull loading, so reaching the end of the list calls
        // onPullUpToRefresh for the next page.
        mPullRefreshListView.setScrollLoadEnabled(true);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                hasMore = true;
                if (NetworkUtil.getInstance().checkNetworkOrToast(FuzzySearchActivity.this)) {
                    new SearchTask().execute(searchName, "1");
                } else {
                    // Without a network the error view replaces the list and the header refresh is
                    // ended here, since no task will run.
                    tvError.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    mPullRefreshListView.onPullDownRefreshComplete();// 刷新结束--header
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    // isRefresh was just set to false, so the page is customs.size() / pageSize +
                    // 1; with 20 rows that is 20 / 10 + 1 = 3.
                    new SearchTask().execute(searchName, "" + (isRefresh ? 1 : customs.size() / pageSize + 1));
                } else {
                    mPullRefreshListView.onPullUpRefreshComplete(); // refresh complete
                }
            }
        });
        mPullRefreshListView.doPullRefreshing(true, 500);
    }

    @OnClick(R.id.business_search)
    public void onClick() {
        searchName = mBusinessSearchInput.getText().toString().trim();
        // Old results are dropped at once so they are not shown while the new search runs.
        customs.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Reapplies the list settings, fills the input with the trimmed name and triggers the
        // pull-down refresh that requests page 1.
        setupList();
    }

    public class SearchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return searchCustomers(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String searchCustomers(String... params) {
            // params holds the name and then the page number as a string, in the order passed to
            // execute.
            return ApiRequests.searchCustomerByName(userId, params[0], params[1]);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            try {
                if (SessionManager.getInstance().handleResponseCode(context, result)) {
                    JSONArray array = new JSONArray(result);
                    List<Custom> tempCustoms = JsonParser.getInstance().parseCustoms(array);
                    if (tempCustoms != null) {
                        // A short batch marks the last page, so a batch of 7 rows stops further
                        // paging.
                        if (tempCustoms.size() < 10) {
                            hasMore = false;
                        }
                        if (isRefresh) {
                            customs.clear();
                        }
                        customs.addAll(tempCustoms);
                        // The adapter is built from the first result with its go icon hidden; it
                        // holds customs by reference, so later loads only notify it.
                        if (adapter == null) {
                            adapter = new CustomerListAdapter(context, customs);
                            adapter.setShowGoIcon(false);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Stores the next page number and the row count: a refresh stores 1, and a scroll
                // load that leaves 30 rows stores 30 / 10 + 1 = 4.
                int i = isRefresh ? 1 : customs.size() / pageSize + 1;
                AppPrefs.saveLongValue(context,
                        AppConstants.LIST_PAGE_NO_KEY, i);
                AppPrefs.saveLongValue(context,
                        AppConstants.LIST_COUNT_KEY, customs.size());

                // Both refresh states are ended because the task may come from either gesture, and
                // hasMore is passed on so the list knows whether more pages exist.
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onPullUpRefreshComplete(); // refresh complete
                    mPullRefreshListView.onPullDownRefreshComplete();// 刷新结束--header
                    mPullRefreshListView.setHasMoreData(hasMore);
                }
            }
        }
    }
}
