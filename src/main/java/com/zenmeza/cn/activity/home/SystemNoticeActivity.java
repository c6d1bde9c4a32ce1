/*
 * Lists the user's system notices in a paged pull-to-refresh list, clears the stored unread count
 * and a pending notification on open, and opens a detail screen for a tapped notice. loadData
 * starts NoticeTask, which derives the page from the rows already loaded, fetches and parses the
 * pushMsgList array in the background, then merges it into dataList on the main thread. isRefresh,
 * hasMoreData, dataList and the list views are not declared here.
 */
package com.zenmeza.cn.activity.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.SystemNoticeInfoActivity;
import com.zenmeza.cn.adapter.SystemNoticeAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.SystemNotice;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.NotificationHelper;
import com.zenmeza.cn.util.AppPrefs;

import java.util.List;

import org.json.JSONObject;

public class SystemNoticeActivity extends BasePuToListActivity {
    private SystemNoticeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将消息数量置0
        AppPrefs.setSystemNoticeNum(this, 0);
        NotificationHelper.getInstance().cancelNotification(this, 12);
        listView.setDivider(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_notice;
    }

    @Override
    public void loadData() {
        new NoticeTask().execute();
    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter is kept in a field so that onItemClick and showNotices can reach it; it is
        // built over dataList, so merges show after notifyDataSetChanged.
        adapter = new SystemNoticeAdapter(context, dataList);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SystemNotice bean = adapter.getNotice(position);
        Intent intent = new Intent(context, SystemNoticeInfoActivity.class);
        // The tapped notice reaches the detail screen under the "bean" extra.
        intent.putExtra("bean", bean);
        startActivity(intent);
    }

    public class NoticeTask extends AsyncTask<String, Integer, List<SystemNotice>> {

        @Override
        protected List<SystemNotice> doInBackground(String... params) {

            return requestNotices(params);
        }

        @Override
        protected void onPostExecute(List<SystemNotice> result) {
            showNotices(result);
        }

        protected List<SystemNotice> requestNotices(String... params) {
            try {
                // A refresh asks for page 1; otherwise the page follows from the loaded rows at 10
                // per page, e.g. 20 rows give 20 / 10 + 1 = 3.
                int pageSize = isRefresh ? 0 : dataList.size();
                int page = pageSize / 10 + 1;

                String result = ApiRequests.queryPagedList(userId, String.valueOf(page));
                // Runs inside doInBackground, so the request and the Gson parsing of the
                // "pushMsgList" value happen off the main thread.
                if (SessionManager.getInstance().handleResponseCode(SystemNoticeActivity.this, result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    String momentMap = jsonObject.getString("pushMsgList");
                    Gson gson = new Gson();
                    return gson.fromJson(momentMap, new TypeToken<List<SystemNotice>>() {
                    }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when the request fails or SessionManager rejects the response. showNotices
            // then keeps the rows and paging state it already has.
            return null;
        }

        protected void showNotices(List<SystemNotice> list) {
            try {
                // hasMoreData becomes false for a short page (fewer than 10) or an empty one and
                // true for a full page; a null list leaves it unchanged.
                if (list != null && list.size() > 0) {
                    if (list.size() < 10) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }
                } else if (list != null) {
                    hasMoreData = false;
                }

                // Old rows are cleared on refresh only when new data arrived, so a failed refresh
                // keeps the previous notices on screen.
                if (isRefresh && list != null) {
                    dataList.clear();
                }

                if (list != null) {
                    dataList.addAll(list);
                }

                if (dataList != null && dataList.size() > 0) {
                    if (tvError != null) {
                        tvError.setVisibility(View.GONE);
                    }
                    if (baseListview != null) {
                        baseListview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tvError != null) {
                        tvError.setText("暂无系统通知");
                        tvError.setVisibility(View.VISIBLE);
                    }
                    if (baseListview != null) {
                        baseListview.setVisibility(View.GONE);
                    }
                }

                // If no adapter exists yet, one is created and attached here; otherwise, after a
                // refresh, the list also scrolls back to the top.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (isRefresh) {
                        listView.setSelection(0);
                    }
                } else {
                    listView.setAdapter(createAdapter());
                }
                onLoadComplete();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
