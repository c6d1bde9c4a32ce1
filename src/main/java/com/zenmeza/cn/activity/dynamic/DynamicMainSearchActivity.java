/*
 * Shows the results of a search over dynamics for the query string passed in the launching intent,
 * loading them ten at a time as the list scrolls. onCreate wires up the pull-to-refresh list and
 * starts the first load. Each load runs a SearchTask: its background step fetches one page, and
 * its UI step appends unseen rows to the shared dynamics list and refreshes the adapter. Rows
 * already shown are kept current in two ways: from dynamics posted on EventBus, and from results
 * returned under request codes 1 and 2, which may also delete a row. Other accepted activity
 * results are passed on through EventBus as a DialogEvent.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态全局搜索
 */
public class DynamicMainSearchActivity extends BaseActivity {
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private TextView errorView;
    /**
     * Cleared once a page returns fewer than pageSize rows and passed to setHasMoreData after
     * every load; nothing in this class sets it back to true.
     */
    private boolean hasMoreData = true;
    private final int pageSize = 10;

    private DynamicListAdapter adapter = null;
    /**
     * Shared by the adapter, the load task and both update paths; its size is what decides the
     * page number of the next request.
     */
    private List<Dynamic> dynamics = new ArrayList<Dynamic>();

    String queryStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_search);
        initBackButton();
        EventBus.getDefault().register(this);
        // The search text from the launching intent, sent unchanged with every page request.
        queryStr = getIntent().getStringExtra("queryStr");
        initViews();
        initListeners();
        // Requests the first refresh from code, since initViews turns off user pull-down. Both
        // listener callbacks run the same SearchTask.
        refreshListView.doPullRefreshing(true, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Dynamic dynamic) {
        Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
        // indexOf relies on Dynamic.equals. A match is only possible after a load has filled the
        // list, and that load also created the adapter, so adapter is set when it is notified
        // below.
        int index = dynamics.indexOf(dynamic);
        // the event may refer to a dynamic that is not among the search results
        if (index < 0) {
            return;
        }
        dynamics.set(index, dynamic);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        errorView = (TextView) findViewById(R.id.dynamic_main_search_tv_error);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
    }

    private void initListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Down and up callbacks do the same thing because the page to fetch comes from the
                // list size, not from the gesture.
                if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicMainSearchActivity.this)) {
                    new SearchTask().execute();
                } else {
                    errorView.setText(R.string.net_error);
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(DynamicMainSearchActivity.this)) {
                    new SearchTask().execute();
                } else {
                    errorView.setText(R.string.net_error);
                    errorView.setVisibility(View.VISIBLE);
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only accepted results are handled; codes 1 and 2 carry an updated dynamic back in the
        // "bean" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 || requestCode == 2) {
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("bean");
                if (dynamic != null) {
                    for (int i = 0; i < dynamics.size(); i++) {
                        if (dynamics.get(i).getDynId().equals(dynamic.getDynId())) {
                            dynamics.set(i, dynamic);
                            break;
                        }
                    }
                    // The row was first replaced by dynId above. On a deletion it is then removed
                    // by the same id, which lowers the list size and therefore the next page
                    // number.
                    boolean isDelete = data.getBooleanExtra("isDelete", false);
                    if (isDelete) {
                        for (int i = 0; i < dynamics.size(); i++) {
                            if (dynamics.get(i).getDynId().equals(dynamic.getDynId())) {
                                dynamics.remove(i);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Any other accepted code goes to DialogEvent subscribers instead of being read
                // here.
                EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateLastUpdatedLabel() {
        // Month-day and 24-hour time of the moment a load finished, shown as the list's
        // last-updated label.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String formatDate = sdf.format(new Date(System.currentTimeMillis()));
        refreshListView.setLastUpdatedLabel(formatDate);
    }

    /**
     * Loads the page that follows the rows already held and appends the rows not yet held. The list
     * is never cleared here, so it only grows.
     */
    public class SearchTask extends AsyncTask<Void, Void, Void> {
        private List<Dynamic> loadedList = new ArrayList<Dynamic>();

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("userId", String.valueOf(UserCache.getUser(DynamicMainSearchActivity.this).getUserId())));
            nvps.add(new BasicNameValuePair("queryStr", queryStr));
            // Worked example: with 20 rows held, pageNo is 20/10+1 = 3. After one deletion, 19
            // rows give 19/10+1 = 2, so page 2 is requested again.
            int pageIndex = dynamics.size();
            int pageNo = pageIndex / pageSize + 1;
            nvps.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
            String result = ApiClient.postRequest(ApiUrls.dynamicSearch, nvps);

            List<Dynamic> dynamicList = new ArrayList<Dynamic>();
            try {
                String records = null;
                // When handleResponseCode rejects the result, records stays null and the page is
                // treated as empty.
                if (SessionManager.getInstance().handleResponseCode(DynamicMainSearchActivity.this, result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    records = jsonObject.getString("records");
                }
                if (StringUtil.isNotEmpty(records)) {
                    dynamicList = JsonParser.getInstance().parseDynamics(records);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A short or empty page, including one from a failed request, ends paging.
            if (dynamicList.size() < pageSize) {
                DynamicMainSearchActivity.this.hasMoreData = false;
            }
            loadedList = dynamicList;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After a deleted row the same page comes again; rows already held are skipped.
            for (Dynamic dynamic : loadedList) {
                if (!dynamics.contains(dynamic)) {
                    dynamics.add(dynamic);
                }
            }
            errorView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new DynamicListAdapter(DynamicMainSearchActivity.this, dynamics);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // The stored page number and row count are recomputed from the list after appending;
            // for example, 25 rows store page 3 and count 25.
            int pageNo = dynamics.size() / pageSize + 1;
            AppPrefs.saveLongValue(DynamicMainSearchActivity.this, AppConstants.LIST_PAGE_NO_KEY, pageNo);
            AppPrefs.saveLongValue(DynamicMainSearchActivity.this, AppConstants.LIST_COUNT_KEY, dynamics.size());
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMoreData);
            updateLastUpdatedLabel();
            super.onPostExecute(aVoid);
        }
    }
}
