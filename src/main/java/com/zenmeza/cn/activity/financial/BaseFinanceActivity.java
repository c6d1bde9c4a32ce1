/*
 * Supplies the shared filter bar and pull-to-refresh list for finance list screens: a time range,
 * a department filter and a user filter, each chosen from a drop-down popup. Every change ends in
 * loadData, which subclasses override to fetch rows. initViews reads the current year, wires the
 * refresh listener and then starts a pull-down refresh, so the first load takes the same path as a
 * manual one. The popups, pickers and refresh callbacks share the filter state (timeType, year,
 * month and the two selected ids) and pass it to loadData as strings. Background tasks fetch
 * departments once and cache them, while users are fetched again on each click for the chosen
 * department.
 */
package com.zenmeza.cn.activity.financial;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.analysischat.DateRangeType;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.entity.FinanceBean;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.timehandler.picker.QuarterMonthPickerPopup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFinanceActivity extends BaseBindActivity {

    @Bind(R.id.select_time_tv)
    TextView selectTimeTv;
    @Bind(R.id.select_depart_tv)
    TextView selectDepartTv;
    @Bind(R.id.select_user_tv)
    TextView selectUserTv;
    @Bind(R.id.listview)
    protected PullToRefreshListView mPullRefreshListView;
    @Bind(R.id.title_add)
    ImageView titleAdd;

    /**
     * Only the history picker sets this. Until then it stays 0, so every load sends "0" as the
     * month. After a history pick, later preset ranges still send the picked month.
     */
    protected int month;

    /**
     * Order and text both matter. onItemClick checks each position against its label, so a
     * reordered or renamed entry matches no branch and timeType keeps its previous value.
     */
    private String[] timeOptions = {"今天", "昨日", "本周", "本月", "上月", "历史"};

    /**
     * Replaced on each user fetch. Item i here is entry i+1 in userNames, whose entry 0 means all
     * users.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Never cleared, so later department popups keep showing the first fetched list. departNames
     * has one extra entry, the all-departments label at 0.
     */
    private List<FinanceBean.DepartBean> departments = new ArrayList<>();
    /**
     * An empty string means no filter. Both ids start this way and return to it when entry 0 is
     * picked.
     */
    protected String selectedUserId = "";
    protected String selectedDepartId = "";

    public final int pageSize = 10;

    protected PopupWindow popupWindow;
    /**
     * Starts as THIS_MONTH, which matches the label from getDefaultTime. A subclass that overrides
     * getDefaultTime changes only the label, not this value.
     */
    protected int timeType = DateRangeType.THIS_MONTH;
    protected String year;
    protected String currentMonth;

    /**
     * isRefresh is true for pull-down and for every filter change, and false only for pull-up.
     * needReload is set true alongside it and nothing here clears it, so both are left for
     * loadData overrides to read.
     */
    protected boolean needReload = true;
    protected boolean isRefresh = true;
    ListView listView;
    protected ArrayAdapter adapter;
    private String[] userNames, departNames;

    public void afterInit() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_finance_base_select;
    }

    @Override
    public void initViews() {

        initTitle();

        // Index 0 is the year and index 1 the month. Loads use only year, and the history picker
        // later replaces it with the year it returns.
        int[] dateArrays = DateUtils.getCurrentYearMonth();
        year = String.valueOf(dateArrays[0]);
        currentMonth = String.valueOf(dateArrays[1]);

        selectTimeTv.setText(getDefaultTime());

        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);

        listView = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                needReload = true;
                if (isNetworkAvailable()) {
                    loadData(selectedUserId, timeType+"", year, ""+month, selectedDepartId);

                } else {
                    // Finishing the refresh is required even offline, or the pull-down indicator
                    // keeps spinning. The list screens show the list again when a later load (a
                    // filter change) brings rows.
                    mPullRefreshListView.setVisibility(View.GONE);
                    mPullRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only pull-up clears isRefresh, which lets loadData tell a next-page request from
                // a reload. needReload is left unchanged.
                isRefresh = false;
                if (isNetworkAvailable()) {
                    loadData(selectedUserId, timeType+"", year, ""+month, selectedDepartId);
                } else {
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }
        });

        // This runs after the listener is set, so the first refresh reaches loadData with the
        // default filters.
        mPullRefreshListView.doPullRefreshing(true, 500);

        afterInit();
    }

    /**
     * Subclasses return true to replace the preset popup with a year-only picker.
     */
    protected boolean useDatePicker() {
        return false;
    }

    public String getDefaultTime() {
        return "本月";
    }

    /**
     * Does nothing here. Refreshes, filter changes and picker results all call it with the current
     * filters as strings, so any subclass that shows rows must override it.
     */
    public void loadData(String userId, String timeType, String year, String month, String departId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the five bound view fields, undoing the binding made for this activity.
        ButterKnife.unbind(this);
    }

    private void initTitle() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra gives an empty title instead of null.
        setTitleText(TextUtils.isEmpty(title) ? "" : title);
    }

    @Override
    @OnClick({R.id.layout_select_time, R.id.layout_select_depart, R.id.layout_select_user})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_select_time:

                if (useDatePicker()) {

                    // The picker opens on the current year in yyyy form. On selection it sets year
                    // and the label and loads with the picker's month, but leaves timeType
                    // unchanged.
                    DateTimePickerPopup.create(context).withDate(year, "yyyy").open("yyyy", new DateTimePickerPopup.DateTimeListener() {
                        @Override
                        public void onDateTimeSelected(String year, String month, String day, String date) {
                            isRefresh = true;
                            needReload = true;
                            BaseFinanceActivity.this.year = year;
                            selectTimeTv.setText(date);
                            loadData(selectedUserId, timeType + "", year, month + "", selectedDepartId);
                        }
                    });
                } else {
                    // Each entry sets timeType when chosen, so closing the popup without a choice
                    // keeps the range shown.
                    showPopup(1);
                }
                break;
            case R.id.layout_select_depart:

                // departments are fetched once and reused afterwards
                if (departments == null || departments.size() == 0) {
                    // The task opens the popup itself once the list arrives, so only the first
                    // click costs a fetch.
                    new DepartLoadTask().execute(new String[]{userId});
                } else {
                    showPopup(2);
                }

                break;
            case R.id.layout_select_user:

                // Users are fetched on every click, filtered by the current department, so the
                // list follows department changes. The task opens the popup when the result
                // arrives.
                new UserLoadTask().execute(new String[]{userId, selectedDepartId});
                break;
        }
    }

    private void showPopup(int i) {
        // A new popup is built on each call. The item listener below closes over i to know which
        // list it is serving.
        View contentView = View.inflate(context, R.layout.chart_popup_layout, null);
        popupWindow = new PopupWindow(contentView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(displayWidth);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // The height is a third of the display plus 85. With displayHeight 1920 that gives 640 +
        // 85 = 725.
        popupWindow.setHeight(displayHeight / 3 + 85);
        popupWindow.setFocusable(true);
        ListView itemListView = (ListView) contentView.findViewById(R.id.pop_list);
        itemListView.setSelected(true);
        itemListView.setSelector(R.drawable.list_item_bg);
        itemListView.setDividerHeight(1);

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(this.findViewById(R.id.select_layout));
        }

        // 1 is the time presets, 2 the departments and 3 the users. The load tasks fill the name
        // arrays for 2 and 3 before calling this.
        switch (i) {
            case 1:
                adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, timeOptions);
                break;
            case 2:
                adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, departNames);
                break;
            case 3:
                adapter = new ArrayAdapter<String>(this, R.layout.item_select_pop, userNames);
                break;
        }

        itemListView.setAdapter(adapter);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (i) {
                    case 1:
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        if (position == 0 && "今天".equals(timeOptions[position])) {
                            timeType = DateRangeType.TODAY;
                        } else if (position == 1 && "昨日".equals(timeOptions[position])) {
                            timeType = DateRangeType.YESTERDAY;
                        } else if (position == 2 && "本周".equals(timeOptions[position])) {
                            timeType = DateRangeType.THIS_WEEK;
                        } else if (position == 3 && "本月".equals(timeOptions[position])) {
                            timeType = DateRangeType.THIS_MONTH;
                        } else if (position == 4 && "上月".equals(timeOptions[position])) {
                            timeType = DateRangeType.LAST_MONTH;
                        } else if (position == 5 && "历史".equals(timeOptions[position])) {
                            // timeType is set and the load happens in the picker callback, so a
                            // cancelled picker keeps the range. The break below leaves the switch,
                            // skipping the label update and the immediate load.
                            QuarterMonthPickerPopup.create(context).open(new QuarterMonthPickerPopup.QuarterMonthListener() {
                                @Override
                                public void onPeriodSelected(String year, String month, String date) {
                                    timeType = DateRangeType.HISTORY;
                                    isRefresh = true;
                                    needReload = true;
                                    BaseFinanceActivity.this.year = year;
                                    BaseFinanceActivity.this.month = StringUtil.parseIntSafe(month);
                                    selectTimeTv.setText(date);

                                    loadData(selectedUserId, timeType + "", year, BaseFinanceActivity.this.month + "", selectedDepartId);
                                }
                            });
                            break;
                        }

                        // Only the first five options reach this point. year and month are not
                        // reset, so after a history pick they still carry that period.
                        selectTimeTv.setText(timeOptions[position]);

                        isRefresh = true;
                        needReload = true;
                        loadData(selectedUserId, timeType + "", year, month + "", selectedDepartId);
                        break;
                    case 2:

                        // Entry 0 is the all-departments label, so position p maps to
                        // departments.get(p - 1). For example, position 2 selects
                        // departments.get(1).
                        selectDepartTv.setText(departNames[position]);

                        // the first entry stands for all departments
                        if (departments != null && departments.size() > 0) {
                            if (position == 0) {
                                selectedDepartId = "";
                            } else {
                                selectedDepartId = departments.get(position - 1).departId;
                            }
                        }

                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        isRefresh = true;
                        needReload = true;

                        // A new department makes the chosen user invalid, so the user filter goes
                        // back to all before the load.
                        selectedUserId = "";
                        selectUserTv.setText("全部人员");
                        loadData(selectedUserId, timeType + "", year, month + "", selectedDepartId);
                        break;
                    case 3:

                        // Uses the same offset as departments: position 0 is all users and
                        // position p is users.get(p - 1). The department filter is kept.
                        selectUserTv.setText(userNames[position]);

                        // the first entry stands for all users
                        if (users != null && users.size() > 0) {
                            if (position == 0) {
                                selectedUserId = "";
                            } else {
                                selectedUserId = users.get(position - 1).getUserId();
                            }
                        }

                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        isRefresh = true;
                        needReload = true;
                        loadData(selectedUserId, timeType + "", year, month + "", selectedDepartId);
                        break;
                }
            }
        });
    }


    /**
     * execute receives the String[] as its varargs array, so the cast back to String[] in
     * doInBackground holds. The second element is the selected department id, which is empty for
     * all.
     */
    private class UserLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestUsers((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleUserResult((String) o);
        }

        protected String requestUsers(String... params) {
            return ApiRequests.queryDepartUsers(params[0], params[1]);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. handleUserResult dismisses the dialog
            // first, whatever the outcome.
            showLoadingDialog();
            super.onPreExecute();
        }

        protected void handleUserResult(String json) {
            dismissProgressDialog();
            // The body is parsed only when handleResponseCode accepts the response.
            if (SessionManager.getInstance().handleResponseCode(context, json)) {
                try {
                    // Replaces the previous list. On an empty result, userNames keeps its old
                    // contents but no popup opens.
                    users = JsonParser.getInstance().parseUsers(json);

                    if (users != null && users.size() > 0) {

                        // One slot more than users for the all-users label, so three users give a
                        // four-entry array.
                        userNames = new String[users.size() + 1];
                        userNames[0] = "全部人员";

                        for (int i = 0; i < users.size(); i++) {
                            userNames[i + 1] = users.get(i).getUserName();
                        }

                        showPopup(3);
                    } else {
                        showToast("该部门下暂无人员");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like UserLoadTask, but the request takes a single id and Gson parses the result into a
     * list that is added to the cached departments.
     */
    private class DepartLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestDeparts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleDepartResult((String) o);
        }

        protected String requestDeparts(String... params) {
            return ApiRequests.queryDepartList(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        protected void handleDepartResult(String json) {
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, json)) {
                try {
                    List<FinanceBean.DepartBean> departBeanList = new Gson().fromJson(json, new TypeToken<List<FinanceBean.DepartBean>>() {
                    }.getType());

                    // Appends instead of replacing. The click handler starts this task only while
                    // the cache is empty, which keeps entries from doubling.
                    BaseFinanceActivity.this.departments.addAll(departBeanList);

                    if (departments != null && departments.size() > 0) {
                        // Built here once and reused by every later department popup.
                        departNames = new String[departments.size() + 1];
                        departNames[0] = "全部部门";
                        for (int i = 0; i < departments.size(); i++) {
                            departNames[i + 1] = departments.get(i).departName;
                        }
                        showPopup(2);
                    } else {
                        showToast("暂无部门");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
