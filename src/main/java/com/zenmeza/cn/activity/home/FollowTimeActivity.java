/*
 * Shows the follow-up reminder list on top of the base paging activity, which supplies dataList,
 * isRefresh, hasMoreData, listView and onLoadComplete. loadData starts a task that requests the
 * next page, parses it into Dynamic items, updates hasMoreData, fills or clears the list and shows
 * the total count in the title. Dynamic events from EventBus replace matching list items in place.
 * Activity results are re-posted on the bus as DialogEvent. Registration happens in initViews
 * after the base setup and ends in onDestroy.
 */
package com.zenmeza.cn.activity.home;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.DynamicAdapter;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class FollowTimeActivity extends BasePuToListActivity {
    DynamicAdapter adapter;
    /**
     * 最近一次加载的一页数据.
     */
    private List<Dynamic> records;

    /**
     * 列表数据总数
     */
    private int totalCount = 0;
    @Override
    public void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_follow_time;
    }

    @Override
    public BaseAdapter createAdapter() {
        // The adapter is kept in a field so that the event handler and the load task can notify
        // it. handleRecords also calls this when the field is still null.
        adapter = new DynamicAdapter(this, dataList);
        return adapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unchanged, so subscribers elsewhere can react to dialogs
        // started from this screen.
        EventBus.getDefault().post(new DialogEvent(requestCode, resultCode, data));
    }

    /**
     * Looks in the whole dataList. An item that is not in the list is ignored.
     */
    public void onEventMainThread(Dynamic dynamic) {
        Logger.logInfo("onEventMainThread", " ------" + dynamic.getReplyNum());
        // The match uses Dynamic.equals, so the incoming object replaces the stored one at the
        // same position.
        int index = dataList.indexOf(dynamic);
        if (index >= 0) {
            dataList.set(index, dynamic);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        new RecordsLoadTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 加载回访提醒列表的task.
     */
    public class RecordsLoadTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return requestRecords(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleRecords((String) result);
        }

        protected String requestRecords(String... params) {
            // A refresh asks for page 1. Otherwise the page is dataList.size() / 10 + 1, so 20
            // loaded items request page 3.
            return ApiRequests.queryNoFollowReminds(userId, (isRefresh ? 1 : dataList.size() / 10 + 1) + "");
        }

        protected void handleRecords(String result) {
            super.onPostExecute(result);
            boolean success = SessionManager.getInstance().handleResponseCode(context, result);

            try {
                if (success) {
                    JSONObject object = new JSONObject(result);
                    String records = object.getString("records");
                    totalCount = object.getInt("totalCount");//总数
                    // When the records string is empty, dataList and hasMoreData keep their
                    // previous values.
                    if (StringUtil.isNotEmpty(records)) {
                        FollowTimeActivity.this.records = JsonParser.getInstance().parseDynamics(records);
                        if (FollowTimeActivity.this.records != null && FollowTimeActivity.this.records.size() > 0) {
                            // A page of fewer than 10 items is taken as the last one, and exactly
                            // 10 allows another load.
                            if (FollowTimeActivity.this.records.size() < 10) {
                                hasMoreData = false;
                            } else {
                                hasMoreData = true;
                            }
                        } else {
                            hasMoreData = false;
                        }
                        // A refresh clears the list before adding the page, while a load-more
                        // appends to it.
                        if (isRefresh) {
                            dataList.clear();
                        }
                        dataList.addAll(FollowTimeActivity.this.records);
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
                            tvError.setText(R.string.load_no_data);
                            tvError.setVisibility(View.VISIBLE);
                        }

                        if (baseListview != null) {
                            baseListview.setVisibility(View.GONE);
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (isRefresh) {
                            // After a refresh the list returns to the top.
                            listView.setSelection(0);
                        }
                    } else {
                        listView.setAdapter(createAdapter());
                    }
                    // The title shows the server's totalCount, not the number of items loaded so
                    // far.
                    setTitleText("回访提醒(" + totalCount + ")");

                    // Reached only for a successful response that parses without throwing.
                    onLoadComplete();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
