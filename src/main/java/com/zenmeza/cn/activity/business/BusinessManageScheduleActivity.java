/*
 * Lists the schedules linked to one business opportunity, showing a schedule that spans several
 * days once for each day. A refresh request made in onCreate, or a StageStatistic event with count
 * 28, leads to LoadSchedulesTask. That task fetches the schedules, expands each over its date
 * range and hands the rows to showSchedules for the adapter. Opening or adding a schedule adjusts
 * listNum when the child screen returns RESULT_OK, and back navigation reports that count to the
 * caller. Registration with EventBus in onCreate is paired with unregistration in onDestroy.
 */
package com.zenmeza.cn.activity.business;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.zenmeza.cn.entity.Business;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 商机关联的日程列表界面
 */
public class BusinessManageScheduleActivity extends BaseActivity {

    private TextView errorText; // 显示一些错误信息
    private PullToRefreshListView pullListView; // 中间的刷新列表控件
    private ListView listView; // pulllistview中的listview
    private ScheduleListAdapter adapter; // 适配器

    /**
     * Owned by the activity and given to the adapter once; showSchedules refills it in place so
     * the adapter keeps seeing the same list.
     */
    private List<Schedule> schedules = null; // 日程列表
    private Business business = null; // 商机对象

    /**
     * -1 until the first load finishes, then the number of schedules the server returned before
     * the per-day expansion. It moves by one for each RESULT_OK from the detail or add screen.
     */
    private int listNum = -1;//列表数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_schedule);
        NotificationHelper.getInstance().cancelNotification(this, 10);
        initBackButton();

        // 注册事件监听
        EventBus.getDefault().register(this);

        // 取出传递的参数
        business = (Business) getIntent().getSerializableExtra("bean");

        initViews();

        bindListeners();

        // 加载数据
        pullListView.doPullRefreshing(true, 500);
    }

    public void onEventMainThread(StageStatistic event) {
        // Events with any other count are ignored; a match reloads the list the same way onCreate
        // does.
        if (28 == event.getCount()) {
            pullListView.doPullRefreshing(true, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消事件监听
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        this.schedules = new ArrayList<Schedule>();

        errorText = (TextView) findViewById(R.id.business_schedule_tv_error);
        pullListView = (PullToRefreshListView) findViewById(R.id.business_schedule_list);
        // The user cannot pull down or pull up; loading is triggered from code, while scroll
        // loading stays enabled.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        listView = pullListView.getRefreshableView();
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        findViewById(R.id.bussniess_schedule_add).setOnClickListener(this);// 添加日程按钮

        // TextUtils.isEmpty is true for null or "", so the add button is hidden when the business
        // has no user id; its click listener stays attached but cannot be reached.
        if (TextUtils.isEmpty(business.getUserId())) {
            findViewById(R.id.bussniess_schedule_add).setVisibility(View.GONE);
        }

        // 设置刷新listener，去后台加载数据
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Without a connection no task runs; the list is hidden and the error text
                        // is shown in its place.
                        if (NetworkUtil.getInstance()
                                .checkNetworkOrToast(BusinessManageScheduleActivity.this)) {
                            new LoadSchedulesTask().execute();
                        } else {
                            errorText.setText(R.string.net_error);
                            errorText.setVisibility(View.VISIBLE);
                            pullListView.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }
                });

        // 设置点击列表中的选项的listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is one of the per-day copies, so the detail screen receives the copy
                // whose timeKey is that row's date.
                Schedule bean = (Schedule) parent.getItemAtPosition(position);

                Intent intent = new Intent(BusinessManageScheduleActivity.this, ScheduleDetailActivity.class);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // No result is set until a load has given listNum a value.
        if (listNum != -1) {
            Intent data = new Intent();
            data.putExtra("listNum", listNum);
            setResult(Activity.RESULT_OK, data);
        }

        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // 点击了添加日程按钮
        if (v.getId() == R.id.bussniess_schedule_add) {
            Intent intent = new Intent(this, ScheduleApplyActivity.class);
            intent.putExtra("bean", business);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only listNum changes here; this method does not reload the list. Example: with 5
        // schedules loaded, one confirmed add and one detail screen returning RESULT_OK give back
        // 5 again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                listNum = listNum - 1;
            } else if (requestCode == 1) {
                listNum = listNum + 1;
            }
        }
    }

    /**
     * 请求日程的异步任务
     */
    private class LoadSchedulesTask extends AsyncTask<String, Void, List<Schedule>> {

        @Override
        protected List<Schedule> doInBackground(String... params) {
            return loadSchedules(params);
        }

        @Override
        protected void onPostExecute(List<Schedule> result) {
            showSchedules(result);
        }

        /**
         * 加载日程，按日期展开
         */
        protected List<Schedule> loadSchedules(String... params) {
            List<Schedule> schedules = new ArrayList<Schedule>();

            // Runs on the background thread; userId comes from the base activity, and the chance
            // id is turned into a string.
            String json = ApiRequests.queryChanceProgress(userId, business.getChanceId() + "");

            if (SessionManager.getInstance().handleResponseCode(
                    BusinessManageScheduleActivity.this, json)) {
                Type type = new TypeToken<List<Schedule>>() {
                }.getType();

                final List<Schedule> scheduleList = new Gson().fromJson(json, type);

                // listNum counts the distinct schedules from the server, not the expanded rows
                // that end up in the list.
                listNum = scheduleList.size();
                if (scheduleList != null && scheduleList.size() >= 0) {

                    Set<String> dateSet = new TreeSet<String>(); // 时间set

                    List<Map<String, Schedule>> mapList = new ArrayList<Map<String, Schedule>>();
                    Map<String, Schedule> map = null;

                    // Each schedule is paired with every date key from its start to its end time,
                    // and each pair is stored as a one-entry map. The TreeSet keeps each date
                    // once, in natural String order.
                    for (Schedule bean : scheduleList) {
                        List<String> list = DateUtils.getDateRange(
                                bean.getStartTime(), bean.getEndTime());

                        for (String timeKey : list) {
                            dateSet.add(timeKey);
                            map = new HashMap<String, Schedule>();
                            map.put(timeKey, bean);
                            mapList.add(map);
                        }
                    }

                    // For each date in order, the schedules holding that date are copied with
                    // their timeKey set to it, keeping server order within the date. Example: A
                    // from D1 to D3 and B on D2 give A@D1, A@D2, B@D2, A@D3, which is four rows
                    // from two schedules.
                    for (String date : dateSet) {
                        List<Schedule> tempList = new ArrayList<Schedule>();
                        for (Map<String, Schedule> maps : mapList) {
                            Schedule bean = maps.get(date);
                            if (bean != null) {
                                Schedule schedule = copyScheduleWithTime(bean,
                                        date);
                                tempList.add(schedule);
                            }
                        }
                        schedules.addAll(tempList);
                    }

                } else {
                    return null;
                }
            }

            // When handleResponseCode rejects the reply this is still the empty list, so
            // showSchedules clears the rows instead of keeping the old ones.
            return schedules;
        }

        /**
         * 显示加载的日程
         */
        protected void showSchedules(List<Schedule> schedules) {
            // A null list skips updating the rows but still runs the same bookkeeping as the
            // finally block below.
            if (schedules != null) {
                try {
                    // Refilling the existing list in place keeps the adapter's reference valid, so
                    // notifyDataSetChanged is enough after the first load.
                    BusinessManageScheduleActivity.this.schedules.clear();
                    BusinessManageScheduleActivity.this.schedules.addAll(schedules);

                    if (adapter == null) {
                        adapter = new ScheduleListAdapter(
                                BusinessManageScheduleActivity.this, BusinessManageScheduleActivity.this.schedules);
                        BusinessManageScheduleActivity.this.listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // The list scrolls to the row the adapter reports for today.
                    listView.setSelection(adapter.findTodayPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even if setting up the adapter threw: page number 1 and the row count
                    // (expanded rows, not schedules) are saved, both refresh indicators stop, and
                    // no further data is announced.
                    AppPrefs.saveLongValue(BusinessManageScheduleActivity.this, AppConstants.LIST_PAGE_NO_KEY, 1);

                    AppPrefs.saveLongValue(BusinessManageScheduleActivity.this, AppConstants.LIST_COUNT_KEY, BusinessManageScheduleActivity.this.schedules.size());

                    //一页加载完成
                    pullListView.onPullDownRefreshComplete();
                    pullListView.onPullUpRefreshComplete();

                    //全部加载完成
                    pullListView.setHasMoreData(false);
                }
                super.onPostExecute(schedules);
                // Returning here keeps the null-result bookkeeping below from running a second
                // time.
                return;
            }

            AppPrefs.saveLongValue(BusinessManageScheduleActivity.this, AppConstants.LIST_PAGE_NO_KEY, 1);

            AppPrefs.saveLongValue(BusinessManageScheduleActivity.this, AppConstants.LIST_COUNT_KEY, BusinessManageScheduleActivity.this.schedules.size());

            //一页加载完成
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();

            //全部加载完成
            pullListView.setHasMoreData(false);
            super.onPostExecute(schedules);
        }
    }

    /**
     * 根据时间拷贝一个日程
     */
    private Schedule copyScheduleWithTime(Schedule src, String time) {
        // Copies field by field so each day row is its own object. Setting timeKey on the copy
        // leaves the source untouched, which matters because one source is copied once for each
        // date in its range.
        Schedule dest = new Schedule();
        dest.setContent(src.getContent());
        dest.setContentAttach(src.getContentAttach());
        dest.setCreateTime(src.getCreateTime());
        dest.setCreateUserId(src.getCreateUserId());
        dest.setCreateUserName(src.getCreateUserName());
        dest.setEndTime(src.getEndTime());
        dest.setJoinUserList(src.getJoinUserList());
        dest.setRelationId(src.getRelationId());
        dest.setRelationName(src.getRelationName());
        dest.setRelationType(src.getRelationType());
        dest.setRemindDayId(src.getRemindDayId());
        dest.setRemindId(src.getRemindId());
        dest.setRemindText(src.getRemindText());
        dest.setScheduleId(src.getScheduleId());
        dest.setScheduleTypecolor(src.getScheduleTypecolor());
        dest.setScheduleTypeId(src.getScheduleTypeId());
        dest.setScheduleTypeName(src.getScheduleTypeName());
        dest.setStartTime(src.getStartTime());
        dest.setTimeKey(time);
        dest.setVoiceDuration(src.getVoiceDuration());
        return dest;
    }
}
