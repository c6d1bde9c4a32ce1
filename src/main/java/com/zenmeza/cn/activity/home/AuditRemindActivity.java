/*
 * Shows a paged list of approval reminders that can be filtered by type. initViews sets up the
 * pull-to-refresh list and loads the first page. Each load runs RemindListTask, which requests one
 * page for userId, pageIndex and auditType, merges it into remindList and always ends in
 * finishRefresh. The shared fields refreshing, pageIndex and auditType steer every request, so
 * resetPaging must run before a fresh load. The filter button fetches per-type counts for a popup
 * whose items reload the list, onResume updates the red circle, and EventBus events patch rows in
 * place.
 */
package com.zenmeza.cn.activity.home;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.RemindAdater;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.RemindBean;
import com.zenmeza.cn.event.StateEvent;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListViewNew;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.BadgeUtil;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 审批列表页面
 */
public class AuditRemindActivity extends BaseBindActivity {

    /**
     * True means a pull-down refresh: results are prepended and no loading dialog is shown. False
     * means a fresh load that replaces the list. initViews calls resetPaging, so the first load
     * already runs with false.
     */
    public boolean refreshing = true;
    public final int pageSize = 10;
    /**
     * Next page number sent to the server. It starts at 1, is reset to 1 by resetPaging and only
     * advances after a non-empty page.
     */
    public int pageIndex = 1;


    @Bind(R.id.select_audit_tv)
    TextView selectAuditTv;
    @Bind(R.id.select_audit_layout)
    RelativeLayout selectAuditLayout;
    @Bind(R.id.tv_my_audit)
    TextView tvMyAudit;
    @Bind(R.id.circle)
    ImageView circle;

    @Bind(R.id.tv_error)
    public TextView tvError;

    @Bind(R.id.base_listview)
    public PullToRefreshListViewNew baseListview;

    private RemindAdater adapter;
    public List<RemindBean> remindList;
    public ListView listView;
    /**
     * The filter sent with each request: 0 for all items and 1, 2 or 3 for the three typed popup
     * items that set it.
     */
    public int auditType = 0;

    @Override
    public int getLayoutId() {
        // Registers for EventBus so the onEventMainThread handlers below receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        return R.layout.activity_audit_remind;
    }


    /**
     * Swaps in the event's bean at the position of an equal bean, using RemindBean.equals through
     * indexOf. If no equal bean exists, the list is unchanged but the adapter still redraws. The
     * adapter check also covers remindList, since initViews creates both together.
     */
    public void onEventMainThread(RemindBean event) {
        if (adapter != null) {

            int index = remindList.indexOf(event);
            if (index >= 0) {
                remindList.set(index, event);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates only the first row whose relationId equals event.type, then stops. The state is
     * translated before it is stored: event state 1 becomes auditState 2, 2 becomes 1, 3 stays 3,
     * and any other value is copied unchanged. Whatever the state, auditAuthority is then set to
     * 0.
     */
    public void onEventMainThread(StateEvent event) {
        if (adapter != null) {
            for (RemindBean remindBean : remindList) {
                if (event.type.equals(remindBean.relationId)) {
                    // map the event's state to the list's audit state
                    remindBean.auditState = event.state;
                    if (1 == event.state) {
                        remindBean.auditState = 2;
                    } else if (2 == event.state) {
                        remindBean.auditState = 1;
                    } else if (3 == event.state) {
                        remindBean.auditState = 3;
                    }
                    remindBean.auditAuthority = 0;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the submit state each time the activity returns to the foreground, so the
        // circle follows changes made on other screens.
        new CircleStateTask().execute(new String[]{userId});
    }

    @Override
    public void initViews() {
        listView = baseListview.getRefreshableView();
        listView.setDivider(null);
        // Pull-up and scroll loading are off, so a pull-down or a filter choice is the only thing
        // that triggers a load after the first one.
        baseListview.setPullLoadEnabled(false);
        baseListview.setScrollLoadEnabled(false);
        baseListview.setLastUpdatedLabel("");
        remindList = new ArrayList<>();
        adapter = new RemindAdater(context, remindList, userId);

        // A blank 40dp footer leaves empty space below the last row.
        View footerView = new View(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(40.0F));
        footerView.setLayoutParams(lp);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);


        baseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set before loading so the task skips the dialog and prepends. pageIndex is not
                // reset here, so a pull-down asks for the page after the last non-empty one.
                refreshing = true;
                if (isNetworkAvailable()) {
                    loadRemindList(auditType);
                } else {
                    tvError.setText(R.string.net_error);
                    tvError.setVisibility(View.VISIBLE);
                    baseListview.setVisibility(View.GONE);
                    // With no network the refresh indicator is ended at once. finishRefresh also
                    // stores the paging values.
                    finishRefresh();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // Sets refreshing to false and pageIndex to 1, so the first load shows the dialog and
        // replaces the list.
        resetPaging();
        loadRemindList(auditType);
    }

    @Override
    @OnClick({R.id.select_audit_layout, R.id.layout_my_audit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_my_audit:
                MyAuditRemindActivity.launch(context);
                break;
            case R.id.select_audit_layout: //筛选
                if (isNetworkAvailable()) {
                    new FilterCountTask().execute(new String[]{userId});
                } else {
                    // Offline, the popup still opens, but every badge count is 0.
                    showFilterPopup(this.selectAuditLayout, 0, 0, 0, 0);
                }
                break;
        }
    }

    /**
     * 获取审批列表
     *
     * @param auditType
     */
    public void loadRemindList(int auditType) {
        // Every parameter is sent as a string; for example, page 2 of type 1 sends {userId, "2",
        // "1"}.
        new RemindListTask().execute(new String[]{userId, "" + pageIndex, "" + auditType});
    }

    public class RemindListTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only for fresh loads, because a pull-down already shows its own
            // header indicator.
            if (!refreshing) {
                showLoadingDialog();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRemindList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleRemindList((String) result);
        }

        protected String requestRemindList(String... params) {
            return ApiRequests.queryMyAuditListByType(params[0], params[1], params[2]);
        }

        protected void handleRemindList(String result) {
            // Called for every result, including pull-down loads that never showed a dialog.
            dismissProgressDialog();
            // If the response code is rejected, this finishes the refresh and returns before the
            // try.
            if (!SessionManager.getInstance().handleResponseCode(context, result)) {
                finishRefresh();
                return;
            }

            try {
                JSONObject obj = new JSONObject(result);
                // The "list" field holds a JSON array string that is parsed into beans. If the
                // field is missing, a JSONException goes to the catch, and finally still ends the
                // refresh.
                List<RemindBean> list = (List<RemindBean>) JsonUtils.fromJson(obj.getString("list"), new TypeToken<List<RemindBean>>() {
                }.getType());

                // An empty page leaves pageIndex unchanged, so the same page is requested again on
                // the next load.
                if (list.size() > 0) {
                    pageIndex = pageIndex + 1;
                }

                // A fresh load replaces the contents; a refresh inserts at the top. For example,
                // 10 rows plus a pull-down returning 5 gives 15 rows, with the new 5 first.
                if (!refreshing){
                    remindList.clear();
                    remindList.addAll(list);
                } else {
                    remindList.addAll(0, list);
                }

                if (remindList != null && remindList.size() > 0) {
                    if (tvError != null) {
                        tvError.setVisibility(View.GONE);
                    }
                    if (baseListview != null) {
                        baseListview.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        // After a prepend, selecting list.size() keeps the first old row in view;
                        // with 5 new items, row 5 is placed at the top. On a fresh load,
                        // scrollToBottom below overrides this.
                        listView.setSelection(list.size());
                    }

                    if (!refreshing){
                        scrollToBottom();
                    }

                } else {
                    // When both the page and the existing list are empty, a no-data message
                    // replaces the list.
                    if (tvError != null) {
                        tvError.setText(R.string.load_no_data);
                        tvError.setVisibility(View.VISIBLE);
                    }

                    if (baseListview != null) {
                        // INVISIBLE keeps the list's layout space, whereas the offline branch uses
                        // GONE.
                        baseListview.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, on a parse failure and after an empty result, so the header
                // always resets and the paging values are always saved.
                finishRefresh();
            }
        }
    }

    public class CircleStateTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestState((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            updateCircle((String) result);
        }

        protected String requestState(String... params) {
            return ApiRequests.queryMySubmitAuditState(params[0]);
        }

        /**
         * Does nothing unless handleResponseCode accepts the result. A state above 0 shows the
         * circle, and 0 or below hides it.
         */
        protected void updateCircle(String result) {
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int state = obj.getInt("state");
                    if (state > 0) {
                        circle.setVisibility(View.VISIBLE);
                    } else {
                        circle.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class FilterCountTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike RemindListTask, this task always shows the dialog, because it runs only from
            // the filter button.
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestCounts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFilterCounts((String) result);
        }

        protected String requestCounts(String... params) {
            return ApiRequests.queryMyAuditCount(params[0]);
        }

        protected void showFilterCounts(String result) {
            dismissProgressDialog();
            // On a rejected response the dialog is closed but no popup opens.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    int allCount = json.getInt("allCount");
                    int contractCount = json.getInt("contractCount");
                    int orderCount = json.getInt("orderCount");
                    int promoteCount = json.getInt("promoteCount");
                    // The four counts go to the badges in popup order: all, contract, order,
                    // promotion.
                    showFilterPopup(selectAuditLayout, allCount, contractCount, orderCount, promoteCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showFilterPopup(View view, int allCount, int agreementCount, int orderCount, int promoteCount) {
        View popView = View.inflate(this.context, R.layout.my_audit_pop_layout, null);
        // Each call builds a new PopupWindow, so the isShowing check at the end finds it hidden
        // and the popup is always shown below view.
        final PopupWindow popupWindow = new PopupWindow(popView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(displayWidth);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // The popup is full screen width and 192dp tall. Being focusable with a background set
        // lets touches and the back key reach it.
        popupWindow.setHeight(DensityUtil.dp2px(192.0F));

        TextView allMark = (TextView) popView.findViewById(R.id.all_mark);
        TextView agreementMark = (TextView) popView.findViewById(R.id.agreement_mark);
        TextView orderMark = (TextView) popView.findViewById(R.id.order_mark);
        TextView cuxiaoMark = (TextView) popView.findViewById(R.id.cuxiao_mark);

        BadgeUtil.setBadgeCount(allMark, allCount);
        BadgeUtil.setBadgeCount(agreementMark, agreementCount);
        BadgeUtil.setBadgeCount(orderMark, orderCount);
        BadgeUtil.setBadgeCount(cuxiaoMark, promoteCount);


        popView.findViewById(R.id.all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Every item resets paging before it sets auditType, so the chosen type loads from
                // page 1 and replaces the list instead of prepending.
                resetPaging();
                auditType = 0;
                loadRemindList(auditType);
                AuditRemindActivity.this.selectAuditTv.setText("所有消息");
            }
        });

        popView.findViewById(R.id.agreement_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetPaging();
                auditType = 1;
                loadRemindList(auditType);
                AuditRemindActivity.this.selectAuditTv.setText("合同审批");
            }
        });
        popView.findViewById(R.id.order_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetPaging();
                auditType = 2;
                loadRemindList(auditType);
                AuditRemindActivity.this.selectAuditTv.setText("订单审批");
            }
        });

        popView.findViewById(R.id.cuxiao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetPaging();
                auditType = 3;
                loadRemindList(auditType);
                AuditRemindActivity.this.selectAuditTv.setText("促销审批");
            }
        });
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(view);
        }
    }

    private void resetPaging() {
        refreshing = false;
        pageIndex = 1;
    }

    public void finishRefresh() {
        if (baseListview != null) {
            // The local variable shadows the field and is only saved, never used for requests. On
            // a fresh load with 23 items it is 23/10+1 = 3. During a refresh the count is taken as
            // 1, so 1/10+1 = 1.
            int pageIndex = (refreshing ? 1 : remindList.size()) / pageSize + 1;

            /*remember the page number and item count*/
            AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageIndex);
            // The total item count is stored next to the page number under the list keys in
            // AppPrefs.
            AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, remindList.size());
            // Resets the header first and then marks the pull-down as complete, so the list leaves
            // its refreshing state.
            baseListview.onReset();
            baseListview.onPullDownRefreshComplete();
        }
    }

    private void scrollToBottom() {
        // Selects the last position the adapter reports, that is, the last data row.
        listView.setSelection(adapter.getCount() - 1);


        Logger.logError(tag, "scrollToBottom");
    }
}
