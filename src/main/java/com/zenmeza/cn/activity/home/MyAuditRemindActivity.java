/*
 * Shows the user's submitted audit reminders in a pull-down-to-refresh list, filtered by auditType
 * (0 to 3) chosen from a popup. RemindListTask fetches one page for userId, pageIndex and
 * auditType in the background. On success it either replaces the list or prepends the new items,
 * depending on isRefreshing, and finishLoading always ends by saving paging values and resetting
 * the pull state. AuditCountTask fetches per-type counts and then opens the same filter popup with
 * badges. While the activity is registered, EventBus delivers updated RemindBean objects, which
 * replace matching entries in place.
 */
package com.zenmeza.cn.activity.home;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.RemindMyAdater;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.RemindBean;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListViewNew;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.BadgeUtil;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAuditRemindActivity extends BaseBindActivity {
    @Bind(R.id.base_listview)
    public PullToRefreshListViewNew baseListview;
    @Bind(R.id.tv_error)
    public TextView tvError;
    public List<RemindBean> reminds;
    @Bind(R.id.select_audit_layout)
    RelativeLayout selectAuditLayout;
    @Bind(R.id.select_audit_tv)
    TextView selectAuditTv;
    private RemindMyAdater adapter;
    public ListView listView;

    /**
     * Selects the load mode. false, which resetPaging sets, means a fresh load: the loading dialog
     * appears and results replace the list. true, which a pull-down sets, means results are
     * prepended with no dialog. It stays true after a pull-down until a filter choice resets it.
     */
    public boolean isRefreshing = true;
    public final int pageSize = 10;
    public int auditType = 0;
    /**
     * The 1-based page sent with the next request. It advances only when a response returns at
     * least one item.
     */
    public int pageIndex = 1;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyAuditRemindActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        // Registration happens here as a side effect of getLayoutId and is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        return R.layout.activity_my_audit_remind;
    }

    /**
     * indexOf depends on RemindBean equality to find the entry to replace. When nothing matches,
     * the list is unchanged but the adapter is still notified. Events that arrive before initViews
     * creates the adapter are dropped.
     */
    public void onEventMainThread(RemindBean remindBean) {
        if (adapter != null) {
            int index = reminds.indexOf(remindBean);
            if (index >= 0) {
                reminds.set(index, remindBean);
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
        // Only pull-down refresh is active. Pull-up and scroll-to-load are both disabled, so
        // onPullUpToRefresh below is never needed.
        baseListview.setPullLoadEnabled(false);
        baseListview.setScrollLoadEnabled(false);
        baseListview.setLastUpdatedLabel("");
        reminds = new ArrayList<>();
        adapter = new RemindMyAdater(context, reminds, userId);
        // 列表底部留白
        View paddingFloor = new View(context);
        paddingFloor.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(40.0F)));
        // The 40dp footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(paddingFloor);
        listView.setAdapter(adapter);
        baseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Setting this before loading makes the response prepend its items rather than
                // replace the list.
                isRefreshing = true;
                if (isNetworkAvailable()) {
                    loadReminds(auditType);
                } else {
                    tvError.setText(R.string.net_error);
                    tvError.setVisibility(View.VISIBLE);
                    baseListview.setVisibility(View.GONE);
                    finishLoading();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // The first load therefore runs as a fresh load from page 1 with the loading dialog, even
        // though isRefreshing starts true.
        resetPaging();
        loadReminds(auditType);
    }

    @OnClick({R.id.select_audit_layout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_audit_layout:
                // When online, the popup opens only after the counts request returns. When
                // offline, it opens at once with every badge set to 0.
                if (isNetworkAvailable()) {
                    new AuditCountTask().execute(userId);
                } else {
                    showFilterPopup(selectAuditLayout, 0, 0, 0, 0);
                }
                break;
        }
    }

    public void loadReminds(int type) {
        // Arguments are passed as strings in the order userId, page, type. For example, pageIndex
        // 1 and type 2 give (userId, "1", "2"), which requestReminds hands to the API in that same
        // order.
        new RemindListTask().execute(userId, pageIndex + "", type + "");
    }

    public class RemindListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pull-down loads skip the dialog. The list's own refresh header is then reset in
            // finishLoading.
            if (!isRefreshing) {
                showLoadingDialog();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            return requestReminds(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            showReminds(result);
        }

        protected String requestReminds(String... arg0) {
            return ApiRequests.queryMySubmitAuditListByType(arg0[0], arg0[1], arg0[2]);
        }

        @SuppressWarnings("unchecked")
        protected void showReminds(String result) {
            // The dialog is dismissed first so that it closes whether or not the response code
            // check passes.
            dismissProgressDialog();
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    List<RemindBean> remindLst = (List<RemindBean>) JsonUtils.fromJson(jsonObject.getString("list"), new TypeToken<List<RemindBean>>() {
                    }.getType());
                    // An empty page leaves pageIndex where it was, so the next request asks for
                    // the same page again.
                    if (remindLst.size() > 0) {
                        pageIndex++;
                    }
                    // A fresh load replaces the contents. A pull-down puts the new items at the
                    // top, ahead of what is already shown.
                    if (!isRefreshing) {
                        reminds.clear();
                        reminds.addAll(remindLst);
                    } else {
                        reminds.addAll(0, remindLst);
                    }
                    if (reminds != null && reminds.size() > 0) {
                        if (tvError != null) {
                            tvError.setVisibility(View.GONE);
                        }
                        if (baseListview != null) {
                            baseListview.setVisibility(View.VISIBLE);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            // Position remindLst.size() is the first row after the newly received
                            // items. After a prepend of 3 items it is row 3, the first of the
                            // older rows.
                            listView.setSelection(remindLst.size());
                        }
                        // Fresh loads then jump to the last data row, which overrides the
                        // selection just made.
                        if (!isRefreshing) {
                            scrollToBottom();
                        }
                    } else {
                        // An empty list, after either replace or prepend, shows the no-data text
                        // and hides the list.
                        if (tvError != null) {
                            tvError.setText(R.string.load_no_data);
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if (baseListview != null) {
                            baseListview.setVisibility(View.INVISIBLE);
                        }
                    }
                    jsonObject.getInt("totalCount");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finishLoading();
                }
            } else {
                finishLoading();
            }
        }
    }

    private void showFilterPopup(View parent, int allCount, int contractCount,
                                 int orderCount, int promoteCount) {
        View convertView = View.inflate(context,
                R.layout.my_audit_pop_layout, null);
        final PopupWindow popupWindow = new PopupWindow(convertView);
        popupWindow.setOutsideTouchable(false);
        // displayWidth comes from the base class. The height is fixed at 192dp.
        popupWindow.setWidth(displayWidth);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        popupWindow.setHeight(DensityUtil.dip2px(192.0F));
        TextView card_all_mark = (TextView) convertView
                .findViewById(R.id.all_mark);
        TextView contract_mark = (TextView) convertView
                .findViewById(R.id.agreement_mark);
        TextView order_mark = (TextView) convertView
                .findViewById(R.id.order_mark);
        TextView promote_mark = (TextView) convertView
                .findViewById(R.id.cuxiao_mark);
        BadgeUtil.setBadgeCount(card_all_mark, allCount);
        BadgeUtil.setBadgeCount(contract_mark, contractCount);
        BadgeUtil.setBadgeCount(order_mark, orderCount);
        BadgeUtil.setBadgeCount(promote_mark, promoteCount);

        // Each of the four options runs the same steps: dismiss the popup, reset to page 1 in
        // fresh-load mode, set auditType 0, 1, 2 or 3, reload, and update the label. This means a
        // filter change always replaces the list instead of prepending to it.
        convertView.findViewById(R.id.all_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        resetPaging();
                        auditType = 0;
                        loadReminds(auditType);
                        selectAuditTv.setText("所有消息");
                    }
                }
        );
        convertView.findViewById(R.id.agreement_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        resetPaging();
                        auditType = 1;
                        loadReminds(auditType);
                        selectAuditTv.setText("合同审批");
                    }
                }
        );
        convertView.findViewById(R.id.order_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        resetPaging();
                        auditType = 2;
                        loadReminds(auditType);
                        selectAuditTv.setText("订单审批");
                    }
                }
        );
        convertView.findViewById(R.id.cuxiao_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        resetPaging();
                        auditType = 3;
                        loadReminds(auditType);
                        selectAuditTv.setText("促销审批");
                    }
                }
        );

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(parent);
        }
    }

    public class AuditCountTask extends
            AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return requestCounts(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            showCounts(result);
        }

        protected String requestCounts(String... arg0) {
            return ApiRequests.querySubmitAuditCount(arg0[0]);
        }

        @SuppressWarnings("unchecked")
        protected void showCounts(String result) {
            dismissProgressDialog();
            // If any of the four count keys is missing, getInt throws, the popup is not shown, and
            // the loading dialog has already been dismissed.
            if (SessionManager.getInstance().handleResponseCode(context, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int allCount = jsonObject.getInt("allSubmitCount");
                    int contractCount = jsonObject.getInt("contractSubmitCount");
                    int orderCount = jsonObject.getInt("orderSubmitCount");
                    int promoteCount = jsonObject.getInt("promoteSubmitCount");
                    showFilterPopup(selectAuditLayout, allCount, contractCount, orderCount, promoteCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // 保存当前页码和条数，并结束下拉/上拉状态
    public void finishLoading() {
        if (baseListview != null) {
            // After a pull-down the size is taken as 1, so the saved page is always 1. After a
            // fresh load with 23 items, 23 / 10 + 1 = 3. The saved count is always the real list
            // size.
            int size = isRefreshing ? 1 : reminds.size();
            int pageNo = size / pageSize + 1;
            AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
            AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, reminds.size());
            baseListview.onReset();
            baseListview.onPullUpRefreshComplete();
        }
    }

    private void resetPaging() {
        // Puts the next load into fresh mode from page 1. Callers then set auditType and call
        // loadReminds.
        this.isRefreshing = false;
        pageIndex = 1;
    }

    private void scrollToBottom() {
        // getCount is taken from the reminds adapter, so the footer is not counted and the index
        // points at the last reminder row.
        listView.setSelection(adapter.getCount() - 1);
        Logger.logError(tag, "scrollToBottom");
    }
}
