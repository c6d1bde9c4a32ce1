/*
 * Lists the work reports that await the current user's approval, ten per page, and opens a
 * report's detail on tap. The base list activity supplies the shared state (dataList, isRefresh,
 * hasMoreData and the views) and calls loadData. LoadReportsTask requests one page, merges its
 * records into dataList, and decides whether more pages remain. It then updates the views and the
 * count in the title.
 */
package com.zenmeza.cn.activity.workreport;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.WorkReportDynamicDetailActivity;
import com.zenmeza.cn.adapter.WorkReportListAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.entity.WorkReportList;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 需我审批的工作汇报列表
 */
public class SubmitToMeWorkReport extends BasePuToListActivity {

    /**
     * Set in createAdapter over dataList; while it is still null, handleResponse attaches a new
     * adapter instead of notifying this one.
     */
    WorkReportListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("需我审批的");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cust_sea_list;
    }

    @Override
    public BaseAdapter createAdapter() {
        adapter = new WorkReportListAdapter(context, dataList);
        return adapter;
    }

    @Override
    public void loadData() {
        new LoadReportsTask().execute(new String[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dynamic dynamic = new Dynamic();
        // The detail screen receives a Dynamic that carries only the report's dynId as text, along
        // with isFlag set to true.
        dynamic.setDynId(((WorkReportList) dataList.get(position)).dynId + "");
        Intent intent = new Intent(context, WorkReportDynamicDetailActivity.class);
        intent.putExtra("bean", dynamic);
        intent.putExtra("isFlag", true);
        startActivity(intent);
    }

    public class LoadReportsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestReports((String[]) params);
        }

        protected String requestReports(String... params) {
            // A refresh always asks for page 1; otherwise the next page comes from the rows
            // already loaded at ten per page, so 20 rows give page 20 / 10 + 1 = 3.
            return ApiRequests.queryMyMarkedWorkReports(userId, isRefresh ? "1" : (dataList.size() / 10 + 1) + "");
        }

        @Override
        protected void onPostExecute(Object object) {
            handleResponse((String) object);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            // When the session check rejects the response, nothing below runs and the list and
            // title stay as they were.
            boolean res = SessionManager.getInstance().handleResponseCode(context, response);
            try {
                if (res) {
                    JSONObject json = new JSONObject(response);
                    // A missing totalCount or records key throws JSONException, which the catch
                    // below prints, leaving views and title untouched.
                    int totalCount = json.getInt("totalCount");
                    List<WorkReportList> reports = JsonUtils.fromJson(json.getString("records"), new TypeToken<List<WorkReportList>>() {
                    }.getType());
                    if (reports != null && reports.size() > 0) {
                        // A page with fewer than ten records, or none, is taken as the last one.
                        if (reports.size() < 10) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }
                    } else {
                        hasMoreData = false;
                    }
                    // A refresh replaces the loaded rows; a later page is appended after them.
                    if (isRefresh) {
                        dataList.clear();
                    }
                    dataList.addAll(reports);
                    if (dataList != null && dataList.size() > 0) {
                        if (tvError != null)
                            tvError.setVisibility(View.GONE);
                        if (baseListview != null)
                            baseListview.setVisibility(View.VISIBLE);
                    } else {
                        if (tvError != null) {
                            tvError.setText("暂无数据");
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if (baseListview != null)
                            baseListview.setVisibility(View.GONE);
                    }

                    // After a refresh the list also scrolls back to its first row.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (isRefresh) {
                            listView.setSelection(0);
                        }
                    } else {
                        listView.setAdapter(createAdapter());
                    }
                    // The title shows the server's total, so 12 pending reports give "需我审批的(12)".
                    setTitleText("需我审批的(" + totalCount + ")");
                    // Reached only when the response passed the session check and parsed without
                    // error.
                    onLoadComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
