/*
 * Loads the schedules the user has joined into the paged list inherited from ScheduleListFragment,
 * replacing only the request while parsing and list updates stay the same. loadData starts a
 * LoadJoinScheduleTask. Its background step picks a page from isRefresh and the current schedules
 * size. Its main-thread step parses the reply, passes both counters to the host activity, merges
 * the page into the shared schedules list and saves paging values to preferences.
 */
package com.zenmeza.cn.activity.schedule;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.adapter.ScheduleListWarnAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的任务Fragment
 */
public class ScheduleJoinListFragment extends ScheduleListFragment {

    /**
     * Same body as the parent's handler. The parent's Schedule handler also calls loadData, which
     * is overridden here, so that event reloads joined schedules too.
     */
    @Override
    public void onEventMainThread(StageStatistic event) {
        if (event.getCount() == 28) {
            loadData();
        }
    }

    /**
     * 加载默认的数据
     */
    @Override
    public void loadData() {
        new LoadJoinScheduleTask().execute();
    }

    /**
     * 获取参与的任务
     */
    public class LoadJoinScheduleTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return requestJoinedSchedules(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            onJoinedSchedulesLoaded(result);
        }

        protected String requestJoinedSchedules(String... parms) {
            // Page sent is 0 on refresh, otherwise size/10+1. For example, with 20 schedules
            // loaded, 20/10+1 = 3 is requested.
            String result = ApiRequests.queryJoinedSchedules(localUserId, (isRefresh ? 0 : (schedules.size() / 10 + 1)) + "");
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void onJoinedSchedulesLoaded(String result) {
            try {
                // When handleResponseCode returns false, the list is left untouched, but the
                // finally block still saves paging values and stops the refresh.
                boolean isValid = SessionManager.getInstance().handleResponseCode(mContext, result);
                if (isValid) {
                    JSONObject obj = new JSONObject(result);
                    List<Schedule> taskList = (List<Schedule>) JsonUtils.fromJson(obj.getString("records"),
                            new TypeToken<List<Schedule>>() {
                            }.getType());
                    int remindCount = obj.getInt("remindCount");
                    int joinCount = obj.getInt("joinCount");
                    // getActivity can be null once the fragment is detached; instanceof is false
                    // for null, so the counters are then skipped.
                    Activity activity = ScheduleJoinListFragment.this.getActivity();
                    if(activity instanceof MyScheduleListActivity) {
                        ((MyScheduleListActivity) activity).updateCircles(remindCount, joinCount);
                    }
                    // A page shorter than 10 is taken as the last. For example, 7 records set
                    // hasMoreData to false.
                    if (taskList.size() < 10) {
                        hasMoreData = false;
                    }
                    if (isRefresh) {
                        schedules.clear();
                    }
                    schedules.addAll(taskList);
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
                // Runs after success, an invalid response or a parse exception. With refresh the
                // stored page is 0/10+1 = 1; otherwise 25 schedules give 25/10+1 = 3.
                int pageNo = (isRefresh ? 0 : schedules.size()) / 10 + 1;
                AppPrefs.saveLongValue(mContext, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(mContext, AppConstants.LIST_COUNT_KEY, schedules.size());
                stopRefreshing();
            }
        }
    }
}
