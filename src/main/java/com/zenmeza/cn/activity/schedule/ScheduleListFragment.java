/*
 * Shows the current user's remind schedules in a paged list and serves as the base for
 * ScheduleJoinListFragment, which reuses its schedules list, adapter and click handling. The
 * fragment is registered with the default EventBus from onCreate until onDestroy. A Schedule
 * event, or a StageStatistic event whose count is 28, calls loadData, which subclasses override.
 * LoadScheduleTask fetches one page in the background, then on the main thread parses records,
 * pushes remindCount and joinCount to MyScheduleListActivity, merges the page and saves the page
 * number and count to preferences.
 */
package com.zenmeza.cn.activity.schedule;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.adapter.ScheduleListWarnAdapter;
import com.zenmeza.cn.base.BaseListFragment;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提醒Fragment
 */
public class ScheduleListFragment extends BaseListFragment {

    /**
     * Null until the first valid response is parsed, when it is created around schedules.
     */
    public ScheduleListWarnAdapter scheduleAdapter;
    /**
     * Handed by reference to the adapter, so tasks mutate this list and then call
     * notifyDataSetChanged instead of building a new one.
     */
    public List<Schedule> schedules = new ArrayList<Schedule>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with unregister in onDestroy. EventBus delivers onEventMainThread
        // methods on the main thread, so the handlers can touch views.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The posted schedule's content is not read; any Schedule event triggers a full reload.
     */
    public void onEventMainThread(Schedule schedule) {
        loadData();
    }

    public void onEventMainThread(StageStatistic event) {
        if (event.getCount() == 28) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is marked read through the adapter before the detail screen opens.
                scheduleAdapter.markRead(i);
                Schedule schedule = (Schedule) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(mContext, ScheduleDetailActivity.class);
                // The tapped schedule travels under the key "bean".
                intent.putExtra("bean", schedule);
                startActivity(intent);
            }
        };
    }

    /**
     * 加载默认的数据
     */
    @Override
    public void loadData() {
        // Every call starts a new task; subclasses override this to fetch a different list.
        new LoadScheduleTask().execute();
    }

    public class LoadScheduleTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return requestSchedules(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            onSchedulesLoaded(result);
        }

        protected String requestSchedules(String... parms) {
            // Refresh sends page 0; otherwise size/10+1, so 10 loaded schedules request page 2.
            String result = ApiRequests.queryRemindSchedules(localUserId, (isRefresh ? 0 : (schedules.size() / 10 + 1)) + "");
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void onSchedulesLoaded(String result) {
            try {
                // An invalid response skips parsing, but the finally block still runs.
                boolean isValid = SessionManager.getInstance().handleResponseCode(mContext, result);
                if (isValid) {
                    JSONObject obj = new JSONObject(result);
                    List<Schedule> taskList = (List<Schedule>) JsonUtils.fromJson(obj.getString("records"),
                            new TypeToken<List<Schedule>>() {
                            }.getType());
                    int remindCount = obj.getInt("remindCount");
                    int joinCount = obj.getInt("joinCount");
                    // getActivity may be null after detach, and instanceof then fails, so no
                    // counters are sent.
                    Activity activity = ScheduleListFragment.this.getActivity();
                    if(activity instanceof MyScheduleListActivity) {
                        ((MyScheduleListActivity) activity).updateCircles(remindCount, joinCount);
                    }
                    // Fewer than 10 records marks the end. For example, 4 records stop further
                    // paging.
                    if (taskList.size() < 10) {
                        hasMoreData = false;
                    }
                    // Clearing only on refresh makes a refresh replace the list, while paging
                    // appends to it.
                    if (isRefresh) {
                        schedules.clear();
                    }
                    schedules.addAll(taskList);
                    // The first load creates and attaches the adapter; later loads only notify it
                    // of changes.
                    if(scheduleAdapter == null) {
                        scheduleAdapter = new ScheduleListWarnAdapter(mContext, schedules);
                        setAdapter(scheduleAdapter);
                    } else {
                        scheduleAdapter.notifyDataSetChanged();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A refresh stores page 1; otherwise 15 schedules store 15/10+1 = 2, along with
                // the count.
                int pageNo = (isRefresh ? 0 : schedules.size()) / 10 + 1;
                AppPrefs.saveLongValue(mContext, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(mContext, AppConstants.LIST_COUNT_KEY, schedules.size());
                stopRefreshing();
            }
        }
    }
}
