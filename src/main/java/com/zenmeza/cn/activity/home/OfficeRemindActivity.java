/*
 * Shows a user's schedule and work-report reminders in a pull-to-refresh list, filtered by a mark
 * type chosen from a popup. ListTask fetches one page for the current userId, page and markType,
 * then either replaces the list (initial load or new filter) or prepends the batch (pull-down),
 * with the refreshing flag choosing which. The filter popup opens after CountTask fetches per-type
 * counts for its badges, or at once with zero counts when offline. EventBus events update, restate
 * or remove rows in place. onRefreshComplete stops the refresh indicator and stores a page number
 * and row count in preferences.
 */
package com.zenmeza.cn.activity.home;

import de.greenrobot.event.EventBus;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.RemindOfficeAdater;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.RemindOfficeBean;
import com.zenmeza.cn.event.StateEvent;
import com.zenmeza.cn.event.TextPair;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.BadgeUtil;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListViewNew;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: OfficeRemindActivity
 * @Description: 日程和工作提醒
 */
public class OfficeRemindActivity extends BaseBindActivity {
    @Bind(R.id.base_listview)
    public PullToRefreshListViewNew baseListview;
    @Bind(R.id.tv_error)
    public TextView tvError;

    /**
     * Inner ListView of baseListview, set in initViews and used for the divider, footer and scroll
     * position.
     */
    public ListView listView;

    private RemindOfficeAdater adapter;
    /**
     * Backing list shared with the adapter; it is mutated in place after initViews, so the adapter
     * shows changes once notifyDataSetChanged is called.
     */
    public List<RemindOfficeBean> remindList;

    // refreshing=true：下拉刷新，新数据插到列表头部；false：重新筛选，清空列表后滚动到底部
    public boolean refreshing = true;
    /**
     * Rows per page assumed when onRefreshComplete derives the stored page number.
     */
    public final int pageSize = 10;
    @Bind(R.id.select_audit_tv)
    TextView selectAuditTv;
    @Bind(R.id.select_layout)
    RelativeLayout selectLayout;
    /**
     * Current filter, 0 to 4 as listed in loadData's javadoc; pull-down reuses it, so a refresh
     * keeps the chosen filter.
     */
    public int markType = 0;
    /**
     * Page number sent with the next request; resetFilter sets it back to 1 and ListTask advances
     * it only when a batch is non-empty.
     */
    public int page = 1;

    @Override
    public int getLayoutId() {
        // Registers the onEventMainThread handlers below whenever the layout id is read; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        return R.layout.activity_time_remind;
    }

    /**
     * Replaces the row that equals the posted bean (by RemindOfficeBean.equals) with it; a bean
     * not in the list changes nothing but still triggers a redraw. The adapter check skips events
     * that arrive before initViews has built the list.
     */
    public void onEventMainThread(RemindOfficeBean event) {
        if (adapter != null) {
            int indexOf = remindList.indexOf(event);
            if (indexOf >= 0) {
                remindList.set(indexOf, event);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets workreportState on every row whose relationId equals the event's type, so one event can
     * change several rows.
     */
    public void onEventMainThread(StateEvent event) {
        if (adapter != null) {
            for (RemindOfficeBean bean : remindList) {
                if (event.type.equals(bean.relationId)) {
                    bean.workreportState = event.state;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first row whose relationId equals event.first; the break is needed because
     * continuing a for-each after removing from the list would throw
     * ConcurrentModificationException.
     */
    public void onEventMainThread(TextPair event) {
        if (adapter != null) {
            for (RemindOfficeBean bean : remindList) {
                if (event.first.equals(bean.relationId)) {
                    remindList.remove(bean);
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
    public void initViews() {
        listView = baseListview.getRefreshableView();
        listView.setDivider(null);
        // Only pull-down is enabled, so onPullUpToRefresh stays empty and no page is loaded on
        // scroll.
        baseListview.setPullLoadEnabled(false);
        baseListview.setScrollLoadEnabled(false);
        baseListview.setLastUpdatedLabel("");

        remindList = new ArrayList<>();

        adapter = new RemindOfficeAdater(context, remindList, userId);
        // A blank 40dp footer row below the last item; it is added before setAdapter, which older
        // ListView versions require for footers.
        View view = new View(context);
        view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(40)));
        listView.addFooterView(view);
        listView.setAdapter(adapter);

        baseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A pull-down always prepends, whatever page and filter are current.
                refreshing = true;
                if (isNetworkAvailable()) {
                    loadData(markType);
                } else {
                    // Offline, the list is hidden behind the network error and the indicator is
                    // stopped here, since no ListTask will run to stop it.
                    tvError.setText(R.string.net_error);
                    tvError.setVisibility(View.VISIBLE);
                    baseListview.setVisibility(View.GONE);
                    onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            }
        });
        // The first load runs with refreshing false and page 1, so it shows the loading dialog,
        // replaces the empty list and scrolls to the bottom.
        resetFilter();
        loadData(markType);
    }

    @Override
    @OnClick(R.id.select_layout)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_layout:
                // With a network, CountTask fetches the badge counts and then opens the popup;
                // offline, the popup opens at once with every badge at 0.
                if (isNetworkAvailable()) {
                    new CountTask().execute(userId);
                } else {
                    showFilterPopup(selectLayout, 0, 0, 0, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询日程和工作提醒
     *
     * @param type 标记类型 0 所有消息，1 日程参与，2 日程到点，3 需我批阅的报告，4 我的报告
     */
    public void loadData(int type) {
        // Arguments go in the order userId, page, type, matching requestList's params[0..2]; page
        // is read as a string now, so a later change to the field does not alter this request.
        new ListTask().execute(userId, page + "", type + "");
    }

    /**
     * 弹出查询选项列表
     *
     * @param referView 参考View
     * @param all       所有提醒数
     * @param join      日程参与的数量
     * @param sch       日程到点的数量
     * @param huifang   需我批阅的报告数量
     * @param five      已批阅的报告数量
     */
    private void showFilterPopup(View referView, int all, int join, int sch, int huifang, int five) {
        // Builds a new popup on each call; each of the five rows dismisses it, resets paging, sets
        // markType to its own value 0 to 4, reloads and updates the label.
        View view = View.inflate(context, R.layout.office_pop_layout, null);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(displayWidth);
        // 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
        popupWindow.setFocusable(true);
        // 设置菜单背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // Full display width by 240dp; displayWidth is not declared in this class.
        popupWindow.setHeight(DensityUtil.dip2px(240));

        TextView allTv = (TextView) view.findViewById(R.id.all_mark);
        TextView joinTv = (TextView) view.findViewById(R.id.join_mark);
        TextView schTv = (TextView) view.findViewById(R.id.sch_mark);
        TextView huifangTv = (TextView) view.findViewById(R.id.huifang_mark);
        TextView fiveTv = (TextView) view.findViewById(R.id.five_mark);

        BadgeUtil.setBadgeCount(allTv, all);
        BadgeUtil.setBadgeCount(joinTv, join);
        BadgeUtil.setBadgeCount(schTv, sch);
        BadgeUtil.setBadgeCount(huifangTv, huifang);
        BadgeUtil.setBadgeCount(fiveTv, five);

        // 所有消息
        view.findViewById(R.id.all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // resetFilter must run before loadData so that ListTask sees refreshing false and
                // page 1, and replaces the list instead of prepending to it.
                resetFilter();
                markType = 0;
                loadData(markType);
                selectAuditTv.setText("所有消息");
            }
        });

        // 日程参与
        view.findViewById(R.id.join_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetFilter();
                markType = 1;
                loadData(markType);
                selectAuditTv.setText("日程参与");
            }
        });

        // 日程到点
        view.findViewById(R.id.sch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetFilter();
                markType = 2;
                loadData(markType);
                selectAuditTv.setText("日程到点");
            }
        });

        // 需我批阅的报告
        view.findViewById(R.id.huifang_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetFilter();
                markType = 3;
                loadData(markType);
                selectAuditTv.setText("需我批阅的报告");
            }
        });

        // 我的报告
        view.findViewById(R.id.five_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetFilter();
                markType = 4;
                loadData(markType);
                selectAuditTv.setText("我的报告");
            }
        });

        // 已显示则关闭，否则显示在参考View下方
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(referView);
        }
    }

    //重置筛选条件
    private void resetFilter() {
        // With refreshing false, the next ListTask shows the loading dialog, clears the list and
        // scrolls to the bottom; page 1 restarts paging.
        refreshing = false;
        page = 1;
    }

    /**
     * 停止刷新和加载更多
     */
    public void onRefreshComplete() {
        // Guards against baseListview having been set to null by the view binder's unbind.
        if (baseListview != null) {
            // A pull-down always stores page 1; otherwise the page comes from the row count, e.g.
            // 25 rows give 25 / 10 + 1 = 3 and 10 rows give 2.
            int size = refreshing ? 1 : remindList.size();
            int currentPage = size / pageSize + 1;

            AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, currentPage);
            AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, remindList.size());

            // Both completion calls run, so the indicator stops whichever direction started it.
            baseListview.onPullDownRefreshComplete();
            baseListview.onPullUpRefreshComplete();
        }
    }

    /**
     * 滚动到底部
     */
    private void scrollToBottom() {
        // adapter is the inner adapter, so its count leaves out the footer and this selects the
        // last data row; it is reached only when remindList is non-empty.
        listView.setSelection(adapter.getCount() - 1);
        Logger.logError(tag, "scrollToBottom");
    }

    /**
     * 获取列表
     */
    public class ListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Initial and filter loads show a blocking dialog; a pull-down shows none.
            if (!refreshing) {
                showLoadingDialog();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json = requestList(params);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            showList(result);
        }

        protected String requestList(String... params) {
            return ApiRequests.queryMyWorkRemindByType(params[0], params[1], params[2]);
        }

        protected void showList(String json) {
            dismissProgressDialog();
            // Rows are parsed only when handleResponseCode accepts the response; otherwise only
            // the refresh indicator is stopped.
            if (SessionManager.getInstance().handleResponseCode(context, json)) {
                try {
                    JSONObject jsonobj = new JSONObject(json);
                    String result = jsonobj.getString("list");
                    // The "list" value is read as a JSON string and parsed by JsonUtils with the
                    // TypeToken's List<RemindOfficeBean> type.
                    List<RemindOfficeBean> tempList = (List<RemindOfficeBean>) JsonUtils.fromJson(result,
                            new TypeToken<List<RemindOfficeBean>>() {
                            }.getType());

                    // An empty batch leaves page unchanged, so the next request asks for the same
                    // page again.
                    if (tempList.size() > 0) {
                        page++;
                    }

                    if (!refreshing) {
                        //重新筛选，替换列表
                        remindList.clear();
                        remindList.addAll(tempList);
                    } else {
                        //下拉更新，添加到头部
                        remindList.addAll(0, tempList);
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
                            // Selecting index tempList.size() keeps in view the row that was first
                            // before the prepend, e.g. after 5 new rows it selects position 5; for
                            // a replace, scrollToBottom then overrides this.
                            listView.setSelection(tempList.size());
                        }
                        if (!refreshing) {
                            scrollToBottom();
                        }
                    } else {
                        // Shown when the list is still empty after merging: a filter that returned
                        // nothing, or a pull-down onto an empty list.
                        if (tvError != null) {
                            tvError.setText(R.string.load_no_data);
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if (baseListview != null) {
                            baseListview.setVisibility(View.INVISIBLE);
                        }
                    }
                    jsonobj.getInt("totalCount");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block stops the refresh indicator even when parsing throws; a
                    // JSON error before the list is touched leaves the rows unchanged.
                    onRefreshComplete();
                }
            } else {
                onRefreshComplete();
            }
        }
    }

    /**
     * 获取数量
     */
    public class CountTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is always shown here, because this task runs only from a tap on the
            // filter row.
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            return requestCount(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showCount(result);
        }

        protected String requestCount(String... params) {
            return ApiRequests.queryMyWorkRemindCount(params[0]);
        }

        protected void showCount(String json) {
            dismissProgressDialog();

            // The popup opens only for an accepted response with all five integer keys; a missing
            // key throws JSONException, which the catch swallows, so no popup appears.
            if (SessionManager.getInstance().handleResponseCode(context, json)) {
                try {
                    JSONObject jsonobj = new JSONObject(json);
                    int all = jsonobj.getInt("allCount");
                    int huifang = jsonobj.getInt("noMarkWorkreportCount");
                    int sch = jsonobj.getInt("scheduleRemindCount");
                    int join = jsonobj.getInt("scheduleJoinRemindCount");
                    int five = jsonobj.getInt("markedWorkreportCount");

                    // Counts go to the badges in argument order all, join, sch, huifang, five,
                    // which differs from the order the keys are read.
                    showFilterPopup(selectLayout, all, join, sch, huifang, five);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
