/*
 * Shows a pull-to-refresh list of CRM reminders filtered by one of six query types and loaded page
 * by page through background tasks. Tapping the filter bar first fetches per-type counts, then
 * opens a popup whose rows reset paging, switch selectedType and reload. reminds, pageNo,
 * isRefresh and selectedType are shared by the tasks, the popup handlers and the pull-down
 * listener. EventBus events posted elsewhere replace, re-state or remove entries in the adapter's
 * list in place. Registration happens when the layout id is requested and ends in onDestroy.
 */
package com.zenmeza.cn.activity.home;

import de.greenrobot.event.EventBus;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.RemindCRMAdater;
import com.zenmeza.cn.base.BaseBindActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.CRMRemind;
import com.zenmeza.cn.event.StateEvent;
import com.zenmeza.cn.event.TextPair;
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

public class CRMRemindActivity extends BaseBindActivity {

    @Bind(R.id.select_audit_tv)
    TextView selectAuditTv;
    @Bind(R.id.select_layout)
    RelativeLayout selectLayout;
    @Bind(R.id.tv_error)
    public TextView tvError;
    @Bind(R.id.base_listview)
    public PullToRefreshListViewNew baseListview;

    public ListView listView;
    private RemindCRMAdater adapter;
    /**
     * When true, a loaded page is inserted at the front of reminds and no loading dialog is shown.
     * When false, the page replaces the list, a dialog is shown and the view scrolls to the
     * bottom.
     */
    public boolean isRefresh = true;
    /**
     * Used only by onRefreshFinished to turn the current item count into the page number that is
     * saved to preferences.
     */
    public final int pageSize = 10;

    /**
     * The adapter is built over this exact list, so changes made here become visible after
     * notifyDataSetChanged.
     */
    public List<CRMRemind> reminds;

    //查询类型 0 所有消息 1 回款计划到期 2 订单跟踪 3 我的回款记录 4 待确认的回款记录 5 回访时间
    public int selectedType = 0;
    //页码
    public int pageNo = 1;

    @Override
    public int getLayoutId() {
        // Events that arrive before initViews creates the adapter are dropped by the adapter null
        // checks in the handlers.
        EventBus.getDefault().register(this);
        return R.layout.activity_crm_remind;
    }

    /**
     * The item is matched in reminds by equals; an item that is not there is ignored. Events that
     * arrive before initViews creates the adapter are ignored.
     */
    public void onEventMainThread(CRMRemind item) {
        if (adapter != null) {
            int index = reminds.indexOf(item);
            if (index >= 0) {
                reminds.set(index, item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * stateEvent.type is compared with each relationId, and only the first match is changed. The
     * numeric state is stored as text, so a state of 2 becomes "2".
     */
    public void onEventMainThread(StateEvent stateEvent) {
        if (adapter != null) {
            for (CRMRemind crmRemind : reminds) {
                if (stateEvent.type.equals(crmRemind.relationId)) {
                    crmRemind.auditState = stateEvent.state + "";
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(TextPair textPair) {
        if (adapter != null) {
            for (CRMRemind crmRemind : reminds) {
                if (textPair.first.equals(crmRemind.relationId)) {
                    // The break directly after remove ends the for-each loop before its iterator
                    // advances again, which avoids a ConcurrentModificationException.
                    reminds.remove(crmRemind);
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
        // Only pull-down refresh is active, and the pull-up callback below is left empty.
        baseListview.setPullLoadEnabled(false);
        baseListview.setScrollLoadEnabled(false);
        baseListview.setLastUpdatedLabel("");
        // The list must exist before the adapter is created so that both share the same instance.
        reminds = new ArrayList<>();
        adapter = new RemindCRMAdater(context, reminds, userId);

        // A blank 40dp footer leaves room below the last item. It is added before setAdapter,
        // which older Android versions require for footer views.
        View empty = new View(context);
        empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(40)));
        listView.addFooterView(empty);

        listView.setAdapter(adapter);

        baseListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down result is prepended to the current list rather than replacing it.
                isRefresh = true;
                if (isNetworkAvailable()) {
                    loadPage(selectedType);
                } else {
                    tvError.setText(R.string.net_error);
                    tvError.setVisibility(View.VISIBLE);
                    baseListview.setVisibility(View.GONE);
                    onRefreshFinished();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Sets isRefresh to false and pageNo to 1, so the first load replaces the list and shows
        // the loading dialog.
        resetPaging();

        loadPage(selectedType);
    }

    @Override
    @OnClick({R.id.select_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_layout:
                // When online, the popup opens only after the count request succeeds. When
                // offline, it opens straight away with every badge count at zero.
                if (isNetworkAvailable()) {
                    new RemindCountTask().execute(userId);
                } else {
                    showFilterPopup(selectLayout, 0, 0, 0, 0, 0, 0);
                }
                break;
        }
    }

    public void loadPage(int selectedType) {
        // The arguments are passed as strings in the order requestList reads them: user id, page
        // number, type.
        new RemindListTask().execute(userId, pageNo + "", selectedType + "");
    }

    /**
     * Each call inflates a new layout and creates a new PopupWindow. The six rows map, from top to
     * bottom, to query types 0 through 5, and each badge shows the count for its row.
     */
    private void showFilterPopup(View relationView,int allCount,int planEndCount,int orderCount,int confirmedCount,int confirmCount,int noFollowCount) {
        View addView = View.inflate(context, R.layout.profession_pop_layout, null);
        final PopupWindow popupWindow = new PopupWindow(addView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(displayWidth);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));

        popupWindow.setHeight(DensityUtil.dip2px(240));
        TextView oneMarkText = (TextView) addView.findViewById(R.id.one_mark);
        TextView twoMarkText = (TextView) addView.findViewById(R.id.two_mark);
        TextView threeMarkText = (TextView) addView.findViewById(R.id.three_mark);
        TextView fourMarkText = (TextView) addView.findViewById(R.id.four_mark);
        TextView fiveMarkText = (TextView) addView.findViewById(R.id.five_mark);
        TextView sixMarkText = (TextView) addView.findViewById(R.id.six_mark);

        BadgeUtil.setBadgeCount(oneMarkText, allCount);
        BadgeUtil.setBadgeCount(twoMarkText, planEndCount);
        BadgeUtil.setBadgeCount(threeMarkText, orderCount);
        BadgeUtil.setBadgeCount(fourMarkText, confirmedCount);
        BadgeUtil.setBadgeCount(fiveMarkText, confirmCount);
        BadgeUtil.setBadgeCount(sixMarkText, noFollowCount);

        // The fifth row, type 4, is shown only for users whose isCaiwu returns true, and the
        // window grows from 240dp to 288dp to make room for it.
        if (currentUser.isCaiwu()) {
            addView.findViewById(R.id.five_layout).setVisibility(View.VISIBLE);
            popupWindow.setHeight(DensityUtil.dip2px(288));
        }

        addView.findViewById(R.id.one_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // Paging is reset before the type changes, so the reload replaces the list
                // starting from page 1.
                resetPaging();
                selectedType = 0;
                loadPage(selectedType);
                selectAuditTv.setText("所有消息");
            }
        });

        addView.findViewById(R.id.two_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetPaging();
                selectedType = 1;
                loadPage(selectedType);
                selectAuditTv.setText("回款计划到期");

            }
        });

        addView.findViewById(R.id.three_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetPaging();
                selectedType = 2;
                loadPage(selectedType);
                selectAuditTv.setText("订单跟踪");

            }
        });

        addView.findViewById(R.id.four_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetPaging();
                selectedType = 3;
                loadPage(selectedType);
                selectAuditTv.setText("我的回款记录");

            }
        });

        addView.findViewById(R.id.five_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetPaging();
                selectedType = 4;
                loadPage(selectedType);
                selectAuditTv.setText("待确认的回款记录");

            }
        });

        addView.findViewById(R.id.six_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                resetPaging();
                selectedType = 5;
                loadPage(selectedType);
                selectAuditTv.setText("回访时间");

            }
        });

        // The window was created in this call, so it is not yet showing and the drop-down branch
        // runs.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(relationView);
        }
    }

    /**
     * Shows the loading dialog, fetches the per-type counts for the user id passed to execute,
     * then opens the filter popup with them.
     */
    public class RemindCountTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected Object doInBackground(String... params) {
            return requestCounts(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCounts((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        protected String requestCounts(String... params) {
            return ApiRequests.queryMyBusinessCount(params[0]);
        }

        protected void showCounts(String result) {
            dismissProgressDialog();

            boolean success = SessionManager.getInstance().handleResponseCode(context, result);

            if (success) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getInt throws when any key is missing or not numeric, and the catch below
                    // then skips the popup.
                    int allCount = object.getInt("allCount");//所有消息
                    int planEndCount = object.getInt("planEnddateCount");//回款计划到期
                    int orderCount = object.getInt("orderCount");//订单跟踪
                    int confirmedCount = object.getInt("confirmedRecordCount");//我的回款记录
                    int noFollowCount = object.getInt("noFollowRemindCount");//回访时间
                    int confirmCount = object.getInt("confirmRecordCount");//待确认

                    // confirmCount is passed before noFollowCount to match the fifth and sixth
                    // rows of the popup.
                    showFilterPopup(selectLayout,allCount,planEndCount,orderCount,confirmedCount,confirmCount,noFollowCount);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class RemindListTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected Object doInBackground(String... params) {
            return requestList(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleList((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pull-down already shows its own indicator, so the dialog is shown only for loads
            // made after resetPaging.
            if (!isRefresh) {
                showLoadingDialog();
            }
        }

        protected String requestList(String... params) {
            return ApiRequests.queryMyBusinessList(params[0], params[1], params[2]);
        }

        protected void handleList(String result) {
            dismissProgressDialog();

            boolean success = SessionManager.getInstance().handleResponseCode(context, result);

            if (success) {
                try {
                    JSONObject object = new JSONObject(result);
                    String records = object.getString("list");
                    List<CRMRemind> temps = (List<CRMRemind>) JsonUtils.fromJson(records, new TypeToken<List<CRMRemind>>() {
                    }.getType());
                    // An empty page leaves pageNo unchanged, so the next load asks for the same
                    // page number again.
                    if (temps.size() > 0) {
                        pageNo++;
                    }
                    // For example, with 10 items showing and a pull-down returning 10 more,
                    // reminds holds 20 items with the new ones first. A load made after
                    // resetPaging discards the old items instead.
                    if (!isRefresh) {
                        reminds.clear();
                        reminds.addAll(temps);
                    } else {
                        reminds.addAll(0, temps);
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
                            // Selecting position temps.size() keeps the previously first item in
                            // view after new items are inserted above it.
                            listView.setSelection(temps.size());
                        }

                        // For a reload after resetPaging, this overrides the selection above and
                        // moves to the last item.
                        if (!isRefresh) {
                            scrollToBottom();
                        }
                    } else {
                        if (tvError != null) {
                            tvError.setText(R.string.load_no_data);
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if (baseListview != null) {
                            // INVISIBLE keeps the list's layout space, unlike the GONE used in the
                            // offline pull-down case.
                            baseListview.setVisibility(View.INVISIBLE);
                        }
                    }

                    object.getInt("totalCount");

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs only when handleResponseCode reported success. A failed response ends
                    // the pull indicator in the else branch below.
                    onRefreshFinished();
                }
            } else {
                onRefreshFinished();
            }
        }
    }

    private void resetPaging() {
        isRefresh = false;
        pageNo = 1;
    }

    /**
     * Saves a page number and the item count to preferences, then ends both pull indicators. The
     * page comes from a local pageNo, not the field. A refresh saves 1, and otherwise the item
     * count is used, so 25 items give 25 / 10 + 1 = 3.
     */
    public void onRefreshFinished() {
        if (baseListview != null) {
            int j = (isRefresh) ? 1 : reminds.size();
            int pageNo = j / pageSize + 1;
            AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
            AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, reminds.size());
            baseListview.onPullDownRefreshComplete();
            baseListview.onPullUpRefreshComplete();
        }
    }

    private void scrollToBottom() {
        // Only reached when reminds is non-empty, so the position is at least 0.
        listView.setSelection(adapter.getCount() - 1);
        Logger.logError(tag, "scrollToBottom");
    }

}
