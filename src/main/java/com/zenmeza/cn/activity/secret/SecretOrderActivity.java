/*
 * Shows a paged list of orders for userId in the list screen from BasePuToListActivity, fetching
 * each page on a background task and merging it into the shared dataList. Opening the screen
 * resets a stored order count to "0", cancels notification 2, and shows a notice view until the
 * user taps it once. An EventBus event whose count is 19 reloads the list. Tapping a row marks
 * that order as read locally before opening its detail screen, and finishing always sends the user
 * back to MainActivity.
 */
package com.zenmeza.cn.activity.secret;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.adapter.SecretOrderAdapter2;
import com.zenmeza.cn.base.BasePuToListActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.SecretOrder;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.main.MainActivity;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecretOrderActivity extends BasePuToListActivity {

    /**
     * Created by createAdapter over dataList and null until then; parseOrders checks it to decide
     * between refreshing the adapter and attaching one.
     */
    private SecretOrderAdapter2 adapter;

    /**
     * Set by the view binder; initViews and onClick toggle its visibility.
     */
    @Bind(R.id.novice_aim_dialog)
    View noticeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_secret_order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy. Keep the two calls together so the
        // activity is not left attached after it is destroyed.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls methods with this name on the main thread, so loadData starts its task from
     * the UI thread. Events with any count other than 19 are ignored.
     */
    public void onEventMainThread(StageStatistic event) {
        if (19 == event.getCount()) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        // Each call starts a new task, and the page number is worked out when that task runs, from
        // isRefresh and dataList at that moment.
        new LoadOrdersTask().execute();
    }

    @Override
    public void initViews() {
        super.initViews();
        // These two steps run each time the views are built, so entering the list counts as having
        // seen new orders.
        AppPrefs.saveSecretOrderNum(context, "0");
        NotificationHelper.getInstance().cancelNotification(this, 2);
        // The notice stays visible while the stored flag is true; tapping it clears the flag, so
        // it stays hidden next time.
        if (AppPrefs.isSecretOrderList(context)) {
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }
    }

    @Override
    @OnClick({
            R.id.novice_aim_dialog, R.id.secret_order_save_btn, R.id.secret_order_my_btn, R.id.title_help
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_help:
                PublishWebViewActivity.start(context, "组织密令", getResources().getString(R.string.help_zuzhimiling));
                break;
            case R.id.secret_order_my_btn:
                // Opening the user's own list sets both check flags to 1, while the save button
                // below sets only SECRET_CHECK_KEY.
                AppPrefs.saveLongValue(context, AppConstants.MY_SECRET_CHECK_KEY, 1);
                AppPrefs.saveLongValue(context, AppConstants.SECRET_CHECK_KEY, 1);
                startActivity(new Intent(context, MySecretOrderActivity.class));
                break;
            case R.id.secret_order_save_btn:
                AppPrefs.saveLongValue(context, AppConstants.SECRET_CHECK_KEY, 1);
                startActivity(new Intent(context, PublishSecretActiviy.class));
                break;
            case R.id.novice_aim_dialog:
                // Clearing the flag first means initViews will hide the notice on later visits,
                // not just now.
                AppPrefs.setSecretOrderList(context, false);
                noticeView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every finish, back presses included, opens MainActivity with extra "skip" = "work";
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes the
        // activities above it.
        Bundle mBundle = new Bundle();
        mBundle.putString("skip", "work");
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(mBundle);
        startActivity(intent);
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is built over dataList, so the same position indexes both; the order is set
        // to skimState "1" before opening so the row redraws as read.
        SecretOrder secretOrder = (SecretOrder) adapter.getItem(position);
        secretOrder.setSkimState("1");
        dataList.set(position, secretOrder);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(context, SecretOrderDetailActivity.class);
        // The order is passed whole as a Serializable extra under "bean".
        intent.putExtra("bean", secretOrder);
        startActivity(intent);
    }

    @Override
    public BaseAdapter createAdapter() {
        // Stored in the field so parseOrders and onItemClick can reach the same adapter.
        adapter = new SecretOrderAdapter2(context, dataList);
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends onEventMainThread deliveries once the activity is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The server request runs in doInBackground, and parsing and all view changes run in
     * onPostExecute on the main thread.
     */
    class LoadOrdersTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchOrders(params);
        }

        @Override
        protected void onPostExecute(String json) {
            parseOrders(json);
        }

        protected String fetchOrders(String... params) {
            int pageSize = 10;
            // Pages hold 10 records. A refresh gives 1 / 10 + 1 = 1, and loading more with 20 rows
            // shown gives 20 / 10 + 1 = 3.
            int pageNumber = (isRefresh ? 1 : dataList.size()) / pageSize + 1;
            return ApiRequests.queryMessagePage(userId, pageNumber);
        }

        /**
         * Only runs when handleResponseCode accepts the response. Every field uses getString, so
         * one record missing a key throws, and the catch skips the whole page, including
         * onLoadComplete.
         */
        protected void parseOrders(String json) {
            String soId, endDate, createUser, createTime, createUserName, createUserMinPhoto, skimState, qcode, joinState, title, needSign;
            List<SecretOrder> secretOrders = new ArrayList<SecretOrder>();
            try {
                if (SessionManager.getInstance().handleResponseCode(context, json)) {
                    JSONObject object = new JSONObject(json);
                    JSONArray array = object.getJSONArray("records");
                    for (int i = 0; i < array.length(); i++) {
                        SecretOrder order = new SecretOrder();
                        JSONObject jo = array.getJSONObject(i);
                        soId = jo.getString("soId");
                        endDate = jo.getString("enddate");
                        createUser = jo.getString("createuser");
                        createTime = jo.getString("createtime");
                        createUserName = jo.getString("createuserName");
                        createUserMinPhoto = jo.getString("createuserMinPhoto");
                        skimState = jo.getString("skimState");
                        qcode = jo.getString("qcode");
                        joinState = jo.getString("joinState");
                        title = jo.getString("title");
                        needSign = jo.getString("needSign");

                        order.setSoId(soId);
                        order.setEndDate(endDate);
                        order.setCreateUserId(createUser);
                        order.setCreateUserName(createUserName);
                        order.setCreateUserPic(createUserMinPhoto);
                        order.setCreateTime(createTime);
                        order.setTitle(title);
                        order.setSkimState(skimState);
                        order.setJoinState(joinState);
                        order.setQcode(qcode);
                        order.setNeedSign(needSign);
                        secretOrders.add(order);
                    }
                    // A page of fewer than 10 records is taken as the last. A full page of exactly
                    // 10 sets hasMoreData to true even if nothing follows, so the next request
                    // returns empty and sets it to false.
                    if (secretOrders != null && secretOrders.size() > 0) {
                        if (secretOrders.size() < 10) {
                            hasMoreData = false;// 没有更多数据了
                        } else {
                            hasMoreData = true;
                        }
                    } else {
                        hasMoreData = false;
                    }
                    // A refresh replaces the list, while loading more appends the new page after
                    // the rows already shown.
                    if (isRefresh) {
                        dataList.clear();// 刷新需要清除，加载更多不用清除
                    }
                    dataList.addAll(secretOrders);
                    // With no rows at all, the list is hidden and tvError shows the empty-list
                    // prompt in its place.
                    if (dataList != null && dataList.size() > 0) {
                        if (tvError != null) {
                            tvError.setVisibility(View.GONE);
                        }
                        if (baseListview != null) {
                            baseListview.setVisibility(View.VISIBLE);//显示刷新列表
                        }
                    } else {
                        if (tvError != null) {
                            tvError.setText("暂无密令，发布一个密令试试");
                            tvError.setVisibility(View.VISIBLE);
                        }
                        if (baseListview != null) {
                            baseListview.setVisibility(View.GONE);//隐藏刷新列表
                        }
                    }
                    // The first load attaches the adapter; later loads only notify it, and a
                    // refresh also scrolls back to the top.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (isRefresh)
                            listView.setSelection(0);
                    } else {
                        listView.setAdapter(createAdapter());
                    }
                    // Reached only after a parse that does not throw.
                    onLoadComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(json);
        }
    }

}
