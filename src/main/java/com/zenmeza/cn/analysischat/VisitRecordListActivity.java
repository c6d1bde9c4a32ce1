/*
 * Lists one customer's visit records for a user and date range handed over by the base drill
 * activity, ten rows per page. loadData starts a RecordListTask. Its handleResponse reads the
 * "records" field as a JSON string and maps it with Gson to VisitRecordList items. The items are
 * appended, or replace the list on refresh, and the adapter is created once or notified. Tapping a
 * record opens its history detail.
 */
package com.zenmeza.cn.analysischat;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.visit.VisitCustomHitoryRecordDetail;
import com.zenmeza.cn.adapter.VisitRecordAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.VisitRecordList;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitRecordListActivity extends DrillBaseActivity {

    List<VisitRecordList> recordList = new ArrayList<VisitRecordList>();
    VisitRecordAdapter recordAdapter;

    @Override
    public void setupViews() {
        setTitleText("拜访记录");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is skipped, so a tap with no data opens nothing.
                VisitRecordList record = (VisitRecordList) recordAdapter.getItem(position);
                if (record != null) {
                    // The customer and user ids are turned into strings for the launcher, and the
                    // sign-out value is passed as it is.
                    VisitCustomHitoryRecordDetail.launch(context, record.custId + "", record.signout, record.userId + "");

                }

            }
        });
    }

    @Override
    public void loadData() {
        // A refresh asks for page 1; otherwise the page number comes from the current list size,
        // with 10 rows per page: 0 rows gives 1, 30 gives 4.
        new RecordListTask().execute(new String[]{custId, userId, startDate, endDate,
                (isRefresh ? 1 : recordList.size() / 10 + 1) + ""});
    }

    public class RecordListTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRecords((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String requestRecords(String... params) {
            return ApiRequests.queryVisitNumHistory(params[0], params[1], params[2], params[3], params[4]);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            if (SessionManager.getInstance().handleResponseCode(context,response)) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The records field is taken as raw text so that Gson can map it in one pass.
                    String records = jsonObj.getString("records");
                    int totalCount = jsonObj.getInt("totalCount");

                    // The TypeToken carries the generic List type, which a plain class literal
                    // cannot express.
                    List<VisitRecordList> list = new Gson().fromJson(records, new TypeToken<List<VisitRecordList>>() {
                    }.getType());

                    if (list != null) {
                        // Fewer than ten rows marks the end of the data.
                        if (list.size() < 10) {
                            hasMoreData = false;
                        }

                        // A refresh drops old rows, while a page load keeps them and appends.
                        if (isRefresh) {
                            recordList.clear();
                        }
                        recordList.addAll(list);

                        // The first successful load installs the adapter over recordList, and
                        // later loads redraw the same list.
                        if (recordAdapter == null) {
                            recordAdapter = new VisitRecordAdapter(context, recordList);
                            listView.setAdapter(recordAdapter);
                        } else {
                            recordAdapter.notifyDataSetChanged();
                        }

                    }
                    setTitleText("拜访记录(" + totalCount + ")");

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {

                    // This is computed even after a parse error. With 30 rows and no refresh, it
                    // stores 30 / 10 + 1 = 4 as the next page.
                    int pageNo = isRefresh ? 0 : recordList.size();
                    pageNo = pageNo / 10 + 1;//当前页加1
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, recordList.size());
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
