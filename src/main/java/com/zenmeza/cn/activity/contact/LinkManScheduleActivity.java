/*
 * Shows the schedules linked to one contact, split into one row per day, and lets the user open a
 * schedule or start a new one for that contact. On create it registers with EventBus, cancels a
 * notification, reads the contact from the "bean" extra and requests a refresh; the refresh
 * listener runs LoadSchedulesTask when the network is available. The task fetches the contact's
 * visits, parses them with Gson and expands each schedule into per-day copies, then the main
 * thread refills the shared schedules list and ends the refresh state. The fetched count goes back
 * to the caller on back press as "scheduleNum".
 */
package com.zenmeza.cn.activity.contact;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.schedule.ScheduleApplyActivity;
import com.zenmeza.cn.activity.schedule.ScheduleDetailActivity;
import com.zenmeza.cn.adapter.ScheduleListAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Contact;
import com.zenmeza.cn.entity.Schedule;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class LinkManScheduleActivity extends BaseActivity {
    private ListView listView;
    private ScheduleListAdapter adapter;
    private PullToRefreshListView refreshList;
    private ImageView addButton;
    private TextView errorView;
    /**
     * Backs the adapter; showSchedules refills it in place so the same adapter sees new data.
     */
    private List<Schedule> schedules = null;
    private Contact contact = null;
    /**
     * Number of schedules from the last successful parse, as a string; null until then. Written on
     * the worker thread and read in onBackPressed.
     */
    private String scheduleCount = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkman_schedule);
        initBackButton();
        // Unregistered in onDestroy; onEventMainThread receives events while registered.
        EventBus.getDefault().register(this);
        NotificationHelper.getInstance().cancelNotification(this, 10);
        contact = (Contact) this.getIntent().getSerializableExtra("bean");
        initViews();
        // Runs before the refresh request below so the refresh listener that starts the task is
        // already set.
        initListeners();

        refreshList.doPullRefreshing(true, 500L);
    }

    /**
     * Only an event whose count is 28 triggers a reload; others are ignored.
     */
    public void onEventMainThread(StageStatistic stageStatistic) {
        if (28 == stageStatistic.getCount()) {
            refreshList.doPullRefreshing(true, 500L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        schedules = new ArrayList<Schedule>();
        errorView = (TextView) findViewById(R.id.business_schedule_tv_error);
        refreshList = (PullToRefreshListView) findViewById(R.id.business_schedule_list);
        addButton = (ImageView) findViewById(R.id.business_schedule_add);
        // Clicks go to this activity's onClick override.
        addButton.setOnClickListener(this);
        // Manual pulls are off; refreshes come from doPullRefreshing calls here and from the error
        // view.
        refreshList.setPullRefreshEnabled(false);
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
    }

    private void initListeners() {
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(LinkManScheduleActivity.this)) {
                    LoadSchedulesTask refreshTask = new LoadSchedulesTask();
                    refreshTask.execute(new String[0]);
                } else {
                    // Offline: shows the error view instead of the list and ends the refresh so
                    // the indicator stops; tapping the error view retries.
                    errorView.setText(R.string.net_error);
                    errorView.setVisibility(View.VISIBLE);
                    refreshList.setVisibility(View.GONE);
                    refreshList.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                refreshList.setVisibility(View.VISIBLE);
                refreshList.doPullRefreshing(true, 500L);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is a per-day copy whose timeKey holds that day.
                Schedule bean = (Schedule) parent.getItemAtPosition(position);
                Intent intent = new Intent(LinkManScheduleActivity.this, ScheduleDetailActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.business_schedule_add) {
            Intent intent = new Intent(this, ScheduleApplyActivity.class);
            // The new schedule screen receives this contact under "linkman".
            intent.putExtra("linkman", contact);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only after a load parsed successfully; otherwise the caller gets the
        // default cancelled result.
        if (scheduleCount != null) {
            Intent intent = new Intent();
            intent.putExtra("scheduleNum", scheduleCount);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Raw AsyncTask: loadSchedules runs off the main thread, showSchedules on it.
     */
    private class LoadSchedulesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadSchedules((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.showSchedules((List<Schedule>) o);
        }

        protected List<Schedule> loadSchedules(String... params) {
            String responseStr = ApiRequests.queryContactVisits(userId, "" + contact.getContactId());
            // A response rejected by handleResponseCode yields an empty list, which clears the
            // shown rows.
            if (!SessionManager.getInstance().handleResponseCode(LinkManScheduleActivity.this, responseStr)) {
                return new ArrayList<Schedule>();
            }
            Gson gson = new Gson();
            List<Schedule> result = gson.fromJson(responseStr, new TypeToken<List<Schedule>>() {
            }.getType());

            // A null parse returns null, and showSchedules then leaves the shown list as it was.
            if (result == null || result.size() < 0) {
                return null;
            } else {
                // Counts schedules as fetched, before the per-day split.
                scheduleCount = "" + result.size();

                List<Schedule> schedules = new ArrayList<Schedule>();

                // one entry per day covered by each schedule
                TreeSet<String> timeSet = new TreeSet<String>();
                // One single-entry map per (day, schedule) pair in fetch order, while timeSet
                // holds each day once in sorted order. Example: S1 spanning d1 to d2 and S2 on d2
                // give timeSet {d1, d2} and timeMaps [{d1:S1}, {d2:S1}, {d2:S2}].
                List<Map<String, Schedule>> timeMaps = new ArrayList<Map<String, Schedule>>();
                for (Schedule schedule : result) {
                    List<String> times = DateUtils.getDateRange(schedule.getStartTime(),
                            schedule.getEndTime());
                    for (String time : times) {
                        timeSet.add(time);
                        Map<String, Schedule> schedulesMap = new HashMap<String, Schedule>();
                        schedulesMap.put(time, schedule);
                        timeMaps.add(schedulesMap);
                    }
                }

                List<Schedule> temp = new ArrayList<Schedule>();
                // Days follow the TreeSet's string order; for the example above the result is
                // S1@d1, S1@d2, S2@d2, each a copy tagged with its day.
                for (String time : timeSet) {
                    // temp is reused per day; addAll copies its references into schedules, so
                    // clearing it does not empty earlier days.
                    temp.clear();
                    for (Map<String, Schedule> map : timeMaps) {
                        Schedule schedule = map.get(time);
                        if (schedule != null) {
                            temp.add(copySchedule(schedule, time));
                        }
                    }
                    schedules.addAll(temp);
                }

                return schedules;
            }
        }

        protected void showSchedules(List<Schedule> result) {
            try {
                if (result != null) {
                    schedules.clear();
                    schedules.addAll(result);
                    // The adapter is created on the first result and only notified afterwards.
                    if (adapter == null) {
                        adapter = new ScheduleListAdapter(LinkManScheduleActivity.this, schedules);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Scrolls to the row the adapter reports for today.
                    listView.setSelection(adapter.findTodayPosition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whatever the outcome: stores page 1 and the current row count, ends both
                // refresh indicators and marks that no more data exists.
                AppPrefs.saveLongValue(LinkManScheduleActivity.this,
                        AppConstants.LIST_PAGE_NO_KEY, 1);
                AppPrefs.saveLongValue(LinkManScheduleActivity.this,
                        AppConstants.LIST_COUNT_KEY, schedules.size());
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();
                refreshList.setHasMoreData(false);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Builds a new Schedule with the listed fields taken from the source and timeKey set, so one
     * schedule can appear as a separate row under each day it covers.
     */
    private Schedule copySchedule(Schedule schedule, String timekey) {
        Schedule s = new Schedule();
        s.setContent(schedule.getContent());
        s.setContentAttach(schedule.getContentAttach());
        s.setCreateTime(schedule.getCreateTime());
        s.setCreateUserId(schedule.getCreateUserId());
        s.setCreateUserName(schedule.getCreateUserName());
        s.setEndTime(schedule.getEndTime());
        s.setJoinUserList(schedule.getJoinUserList());
        s.setRelationId(schedule.getRelationId());
        s.setRelationName(schedule.getRelationName());
        s.setRelationType(schedule.getRelationType());
        s.setRemindDayId(schedule.getRemindDayId());
        s.setRemindId(schedule.getRemindId());
        s.setRemindText(schedule.getRemindText());
        s.setScheduleId(schedule.getScheduleId());
        s.setScheduleTypecolor(schedule.getScheduleTypecolor());
        s.setScheduleTypeId(schedule.getScheduleTypeId());
        s.setScheduleTypeName(schedule.getScheduleTypeName());
        s.setStartTime(schedule.getStartTime());
        s.setTimeKey(timekey);
        s.setVoiceDuration(schedule.getVoiceDuration());

        s.setScheduleUserNameStr(schedule.getScheduleUserNameStr());
        return s;
    }

}
