/*
 * Lets the user pick one business record from a paged pull-to-refresh list and returns it to the
 * caller. onCreate builds the views and starts a pull-down refresh through doPullRefreshing.
 * Pull-down restarts at page 1 and pull-up asks for the next page; each runs a LoadBusinessTask
 * only when the network check passes. The task fetches a page for the login user, parses its
 * records array, replaces or extends businesses, saves paging values to preferences and ends both
 * refresh indicators. The save button returns the chosen business under "chance" with RESULT_OK,
 * or shows a toast if nothing was tapped.
 */
package com.zenmeza.cn.activity.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.BusinessSelectAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务提醒 - 选择商机
 */
public class ScheduleSelectBusinessActivity extends BaseActivity {

    // 列表相关
    ListView refreshableListView;
    /**
     * Wraps refreshableListView, the inner ListView that holds the adapter and receives item
     * clicks.
     */
    PullToRefreshListView listView;
    BusinessSelectAdapter adapter;
    List<Business> businesses = new ArrayList<Business>();
    /**
     * Set together with hasSelection on each tap. A later refresh does not clear either, so the
     * last tapped business is still returned.
     */
    Business selectedBusiness;

    // 用户相关
    User loginUser =  null;

    boolean hasSelection = false; // 是否有商机被选中
    LinearLayout emptyLayout; // 空布局
    Button saveButton;

    // 分页相关
    private boolean hasMoreData = true;

    /**
     * Drives both the end-of-data test and the next-page number.
     */
    final int pageSize = 10;

    /**
     * True for pull-down and false for pull-up. Both the background step and the main-thread step
     * of the task read it.
     */
    private boolean refreshFromStart = true;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_schedule_business_select);
        initBackButton();

        // loginUser supplies the user id for every page request.
        loginUser = UserCache.getUser(this);

        initViews();
        listView.doPullRefreshing(true, 500L);
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.null_layout);
        listView = (PullToRefreshListView) findViewById(R.id.lv_schedule_business);
        saveButton = (Button) findViewById(R.id.scbussiness_select_save);
        saveButton.setOnClickListener(this);

        listView.setPullRefreshEnabled(true);
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);

        refreshableListView = listView.getRefreshableView();
        adapter = new BusinessSelectAdapter(ScheduleSelectBusinessActivity.this, businesses);
        refreshableListView.setAdapter(adapter);
        refreshableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                hasSelection = true;
                ListView lv = (ListView) arg0;
                selectedBusiness = (Business) lv.getItemAtPosition(position);
                // The adapter is told the position so it can show the selected row.
                adapter.setSelectedPosition(position);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets paging before reloading from page 1.
                refreshFromStart = true;
                hasMoreData = true;
                if(NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new LoadBusinessTask().execute();
                } else {
                    // Both completion calls are made so the indicator stops whichever direction
                    // started it.
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // hasMoreData is not reset on pull-up; only a pull-down re-enables paging.
                refreshFromStart = false;
                if (NetworkUtil.getInstance().checkNetworkOrToast(context)) {
                    new LoadBusinessTask().execute();
                } else {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.scbussiness_select_save:
                // Without a tap the activity stays open and only shows a toast.
                if(hasSelection) {
                    Intent result = new Intent();
                    result.putExtra("chance", selectedBusiness);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    ToastUtil.showShortToastNoGravity(ScheduleSelectBusinessActivity.this, "您没有选择商机");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载列表
     */
    private class LoadBusinessTask extends AsyncTask<String, Void, String> {

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /** {@inheritDoc} */
        @Override
        protected String doInBackground(String... params) {
            return requestBusinesses(params);
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(String result) {
            onBusinessesLoaded(result);
        }


        protected String requestBusinesses(String... params) {
            String result = null;

            // 对接服务器
            if (refreshFromStart) {
                // The first page here is 1.
                result = ApiRequests.queryByTypePage(loginUser.getUserId(),1, "");
            } else {
                // For example, 23 loaded businesses give 23/10+1 = 3.
                int pageNumber = businesses.size()/pageSize +1;
                result = ApiRequests.queryByTypePage(loginUser.getUserId(), pageNumber, "");
            }
            return result;
        }

        protected void onBusinessesLoaded(String result) {
            // An invalid response skips parsing and only stops the refresh indicators.
            boolean isValid = SessionManager.getInstance().handleResponseCode(context, result);
            if(isValid) {
                try {
                    // parseBusinesses returns an empty list instead of throwing. On a refresh a
                    // malformed body therefore empties the list, and because 0 < pageSize, paging
                    // stops.
                    List<Business> newBusinesses = parseBusinesses(result);
                    if(refreshFromStart) {
                        businesses.clear();
                    }

                    if(newBusinesses.size() < pageSize) {
                        hasMoreData = false;
                    }

                    businesses.addAll(newBusinesses);

                    // A refresh stores page 1; otherwise 30 businesses store 30/10+1 = 4.
                    int pageNo = (refreshFromStart ? 0 : businesses.size()) / pageSize +1;
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, businesses.size());

                    adapter.notifyDataSetChanged();
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    // Tells the widget whether scrolling further should load another page.
                    listView.setHasMoreData(hasMoreData);

                    // Reached only after a successful parse, so the label shows the last good
                    // load.
                    updateRefreshTime();
                } catch (Exception e) {
                    e.printStackTrace();
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                }
            } else {
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * 解析列表
     */
    private List<Business> parseBusinesses(String result) {
        List<Business> newBusinesses = new ArrayList<Business>();

        try {
            newBusinesses.clear();
            JSONObject object = new JSONObject(result);
            // Expects a JSON object holding a "records" array. Any parse error is printed, and
            // whatever was added before it is returned.
            JSONArray recordsArray = object.getJSONArray("records");
            newBusinesses.addAll(JsonParser.getInstance().parseBusinesses(recordsArray));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newBusinesses;
    }

    /**
     * 更新刷新时间
     */
    private void updateRefreshTime() {
        // Label format is month-day then hour:minute on a 24-hour clock; java.sql.Date is a
        // java.util.Date, so SimpleDateFormat accepts it.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        String time = sdf.format(date);
        listView.setLastUpdatedLabel(time);
    }

}
