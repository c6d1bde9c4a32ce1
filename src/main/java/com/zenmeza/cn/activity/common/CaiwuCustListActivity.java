/*
 * Shows a paged, pull-to-refresh list of finance customers and returns the customer the user
 * tapped, through setResult, when the save button is pressed. Both pull-down and scroll-to-end
 * loading start a CustListLoadTask, which fetches a page in the background and merges it into
 * custList on the main thread. The refresh listener and the task share isRefresh, hasMoreData and
 * custList. The listener sets isRefresh before each run, and the task reads it to choose the page
 * and to decide whether to replace or append rows. With no network, the list is swapped for an
 * error view that retries when tapped.
 */
package com.zenmeza.cn.activity.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SelectClientAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiwuCustListActivity extends BaseActivity {
    @Bind(R.id.select_client_title_save)
    Button selectClientTitleSave;
    @Bind(R.id.listview)
    PullToRefreshListView mPullRefreshListView;
    @Bind(R.id.tv_error)
    TextView tvError;

    ListView listView;
    List<Custom> custList;
    SelectClientAdapter adapter;
    Custom selectedCust;

    private final int pageSize = 10;
    boolean hasMoreData = true;
    boolean isRefresh = true;
    private List<Custom> fetchedCusts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caiwu_cust_list);
        initBackButton();
        // ButterKnife.bind must run before initListView and bindListeners, because both use the
        // bound fields.
        ButterKnife.bind(this);

        initListView();

        bindListeners();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                Custom item = (Custom) lv.getItemAtPosition(position);
                // Only the chosen row is remembered here; nothing is returned until the save
                // button is pressed.
                selectedCust = item;

                adapter.setSelectedPosition(position);
            }
        });

        tvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvError.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                // Restores the list and starts a pull-down refresh again, the same call that
                // triggers the first load at the end of initListView.
                mPullRefreshListView.doPullRefreshing(true, 500);
            }
        });


        selectClientTitleSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCust == null) {
                    ToastUtil.showShortToastNoGravity(context, "请选择客户");
                } else {
                    // Hands the selection back as three extras, custId, custName and custUserId,
                    // with RESULT_OK, then closes the screen.
                    Intent data = new Intent();
                    data.putExtra("custId", selectedCust.getCustId());
                    data.putExtra("custName", selectedCust.getCustName());
                    data.putExtra("custUserId", selectedCust.getUserId());

                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void initListView() {
        custList = new ArrayList<Custom>();

        // 设置下拉刷新可用
        mPullRefreshListView.setPullRefreshEnabled(true);
        // 设置上拉加载不可用
        mPullRefreshListView.setPullLoadEnabled(false);
        // 设置滚动到底自动加载可用
        mPullRefreshListView.setScrollLoadEnabled(true);

        // listView is the inner ListView; item clicks and the adapter are attached to it, not to
        // the wrapper.
        listView = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from the first page, so both paging flags are reset
                // before the task reads them.
                isRefresh = true;
                hasMoreData = true;

                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new CustListLoadTask().execute(new String[0]);
                }else{
                    // Without a network the list is hidden behind tvError, whose click handler
                    // restores it and retries.
                    tvError.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                    mPullRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // hasMoreData is left unchanged, and the task appends the next page after the rows
                // already in custList.
                isRefresh = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new CustListLoadTask().execute(new String[0]);
                }else{
                    // The pull-up indicator still has to be ended when no request is made.
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });

        // Starts the first load as soon as the listener is attached.
        mPullRefreshListView.doPullRefreshing(true, 500);

    }

    /**
     * doInBackground runs requestPage off the main thread and onPostExecute runs handleResponse on
     * it. After creation, custList is changed only inside handleResponse.
     */
    public class CustListLoadTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because callers pass new String[0], which Java uses directly as the
            // varargs array.
            return requestPage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object data) {
            handleResponse((String) data);
        }

        protected String requestPage(String... args) {
            // 刷新时从第一页开始, 否则按已加载条数计算下一页
            int pageNo = isRefresh ? 0 : custList.size();
            // Integer division turns the row count into the next page number: a refresh gives
            // 0/10+1 = 1, and 20 loaded rows give 20/10+1 = 3.
            pageNo = pageNo / 10 + 1;

            return ApiRequests.queryFinanceCustomers(userId, String.valueOf(pageNo));
        }

        protected void handleResponse(String response) {
            try {
                // Returning here still runs the finally block below.
                if (!SessionManager.getInstance().handleResponseCode(context, response)) {
                    return;
                }
                JSONObject j = new JSONObject(response);
                // Rows are read from a "list" array. If the key is missing, a JSONException is
                // thrown and caught below, and custList keeps its old rows.
                JSONArray a = j.getJSONArray("list");
                fetchedCusts = JsonParser.getInstance().parseCustoms(a);

                // An empty page ends paging and, on a refresh, empties custList. The finally block
                // still ends the pull indicators.
                if (fetchedCusts == null || fetchedCusts.size() <= 0) {
                    hasMoreData = false;
                    if (isRefresh) {
                        custList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }

                // 返回条数小于pageSize时表示没有更多数据
                if (fetchedCusts.size() < pageSize) {
                    // Example: a page of 7 rows stops further scroll loading, while a page of
                    // exactly 10 keeps it on.
                    hasMoreData = false;
                }

                if (isRefresh) {
                    // For a non-empty page the old rows are cleared just before the merge.
                    custList.clear();
                }

                custList.addAll(fetchedCusts);

                // The adapter is created on the first non-empty page and wraps custList itself, so
                // later merges only need notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new SelectClientAdapter(context, custList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // This is computed after the merge, so the stored value is the next page to fetch:
                // 1 after a refresh, or 30/10+1 = 4 once custList holds 30 rows.
                int pageNo = isRefresh ? 0 : custList.size();
                AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY,
                        (pageNo / pageSize + 1));

                AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY,
                        custList.size());

                // Both indicators are ended whichever pull started the task, and hasMoreData tells
                // the view whether scroll loading may continue.
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onPullUpRefreshComplete();
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.setHasMoreData(hasMoreData);
                }
            }
        }

    }

}
