/*
 * Lists the customers visited for the user, date range and child flag held by the base drill
 * activity, ten rows per page. loadData starts a CustomListTask with a page number. Its
 * handleResponse parses the records into Custom entries and either appends them or replaces the
 * list on refresh. The adapter is created once and then notified on later loads, and the title
 * shows the server's total count. Tapping a row opens the visit records for that customer over the
 * same date range.
 */
package com.zenmeza.cn.analysischat;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.zenmeza.cn.adapter.CustomerListAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitCustomListActivity extends DrillBaseActivity {

    public List<Custom> customList = new ArrayList<Custom>();
    CustomerListAdapter customerAdapter = null;

    @Override
    public void setupViews() {
        setTitleText("拜访客户列表");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while the list is still empty, because no adapter item exists
                // yet.
                if (customList != null && customList.size() > 0) {
                    Custom custom = (Custom) customerAdapter.getItem(position);
                    Intent it = new Intent(context, VisitRecordListActivity.class);
                    it.putExtra("custId", custom.getCustId());
                    it.putExtra("userId", custom.getUserId());
                    it.putExtra("startDate", startDate);
                    it.putExtra("endDate", endDate);
                    startActivity(it);
                }
            }

        });
    }

    @Override
    public void loadData() {
        // A refresh requests page "1". Otherwise the page is the size divided by 10, plus 1, so 20
        // loaded rows request page "3".
        new CustomListTask().execute(new String[]{userId, startDate, endDate, isContainChild,
                isRefresh ? "1" : (customList.size() / 10 + 1) + ""});
    }

    public class CustomListTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestCustomers((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String requestCustomers(String... params) {
            return ApiRequests.queryVisitNumList(params[0], params[1], params[2], params[3], params[4]);
        }

        protected void handleResponse(String response) {
            // This calls AsyncTask's own onPostExecute, which does nothing by default.
            super.onPostExecute(response);
            if (SessionManager.getInstance().handleResponseCode(context,response)) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int totalCount = jsonObj.getInt("totalCount");
                    JSONArray recordArr = jsonObj.getJSONArray("records");
                    List<Custom> list = JsonParser.getInstance().parseCustomVisits(recordArr);
                    if (list != null) {
                        // A page of fewer than ten rows is taken as the last one, and further
                        // pull-up loads are stopped.
                        if (list.size() < 10) {
                            hasMoreData = false;
                        }

                        // The list is cleared only on refresh, so paging loads add to it.
                        if (isRefresh) {
                            customList.clear();
                        }
                        customList.addAll(list);

                        // The adapter wraps customList itself, so later loads only need
                        // notifyDataSetChanged.
                        if (customerAdapter == null) {
                            customerAdapter = new CustomerListAdapter(context, customList);
                            listView.setAdapter(customerAdapter);
                        } else {
                            customerAdapter.notifyDataSetChanged();
                        }
                    }
                    setTitleText("拜访客户列表(" + totalCount + ")");
                }  catch (JSONException e) {
                    e.printStackTrace();
                }finally {

                    // Runs even when parsing fails. A refresh stores page 1. Otherwise, for
                    // example, 20 rows stores 20 / 10 + 1 = 3, the next page to fetch, together
                    // with the row count.
                    int pageNo = isRefresh ? 0 : customList.size();
                    pageNo = pageNo / 10 + 1;//当前页加1
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, customList.size());
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.setHasMoreData(hasMoreData);
                    }
                }
            } else if (mPullRefreshListView != null) {
                mPullRefreshListView.onPullUpRefreshComplete();
                mPullRefreshListView.onPullDownRefreshComplete();
            }
        }

    }
}
