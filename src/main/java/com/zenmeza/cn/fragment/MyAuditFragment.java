package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.zenmeza.cn.activity.home.MyAuditActivity;
import com.zenmeza.cn.activity.order.AgreementApproveActivity;
import com.zenmeza.cn.activity.order.OrderNoApproveActivity;
import com.zenmeza.cn.activity.sales.NewSalesDetailActivity;
import com.zenmeza.cn.adapter.MyAuditAdapter;
import com.zenmeza.cn.base.BaseListFragment;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.entity.Order;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 我的审核列表
 */
public class MyAuditFragment extends BaseListFragment {

    MyAuditAdapter adapter;
    List<Map<String, String>> items = null;
    MyAuditActivity activity;
    List<Map<String, String>> auditList;
    /**
     * Kept as strings from the response and decremented locally when an unread item is clicked.
     */
    String pendingCount;//未审核数量
    String submitCount;//已提交数量
    /**
     * While true, the next response calls setUnreadCounts instead of updateUnreadCount, and clicks
     * do not decrement pendingCount.
     */
    boolean firstLoad = true;//是否首次加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        items = new ArrayList<>();
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onEventMainThread(Order orderCheck) {
        new AuditLoadTask().execute();
    }


    public void onEventMainThread(AgreementBean orderCheck) {
        new AuditLoadTask().execute();
    }

    public void onEventMainThread(StageStatistic orderCheck) {
        // Only these three count values trigger a reload.
        if (orderCheck.getCount() == 36 || orderCheck.getCount() == 37
                || orderCheck.getCount() == 41) {
            new AuditLoadTask().execute();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        new AuditLoadTask().execute();
    }

    public class AuditLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return requestPage(params);
        }
        @Override
        protected void onPostExecute(String result) {
            showPage(result);
        }
        protected String requestPage(String... params) {
            String userId = localUserId;
            // A refresh passes page 0. A load-more holding 20 items passes 20/10+1 = 3, using the
            // same page size of 10 checked in showPage.
            String jsonString = ApiRequests.queryTypeRecords(userId, isRefresh ? 0 : items.size() / pageSize + 1, "1");
            return jsonString;
        }

        protected void showPage(String response) {
            try {
                if (SessionManager.getInstance().handleResponseCode(activity, response)) {
                    auditList = new ArrayList<Map<String, String>>();
                    JSONObject jO = new JSONObject(response);
                    // Both counts are read before the records, so a missing key throws and leaves
                    // the list unchanged.
                    pendingCount = jO.getString("myAuditCount").toString();//未审核数量
                    submitCount = jO.getString("mySumitAuditCount").toString();//已提交数量
                    // The first response after firstLoad is set initialises the counts. Later
                    // responses update them.
                    if (!firstLoad) {
                        activity.updateUnreadCount(pendingCount, submitCount);
                    } else {
                        firstLoad = false;
                        activity.setUnreadCounts(pendingCount, submitCount);
                    }
                    // "pager" and "records" are read as JSON text and parsed again.
                    JSONObject jObject = new JSONObject(jO.getString("pager"));
                    JSONArray array = new JSONArray(jObject.getString("records"));
                    if (array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // jObject is reused for each record because the pager object is no
                            // longer needed.
                            jObject = array.getJSONObject(i);
                            // Every key must be present in each record. Otherwise getString throws
                            // and the whole page is dropped.
                            Map<String, String> old = new HashMap<String, String>();
                            old.put("createTime", jObject.getString("createTime"));
                            old.put("createUser", jObject.getString("createUser"));
                            old.put("createUserName", jObject.getString("createUserName"));
                            old.put("minphoto", jObject.getString("minphoto"));
                            old.put("receiveUser", jObject.getString("receiveUser"));
                            old.put("relationId", jObject.getString("relationId"));
                            old.put("relationType", jObject.getString("relationType"));
                            old.put("state", jObject.getString("state"));
                            old.put("tipsId", jObject.getString("tipsId"));
                            old.put("title", jObject.getString("title"));
                            old.put("auditState", jObject.getString("auditState"));
                            auditList.add(old);
                        }
                    }
                    if (auditList != null) {
                        // An empty or short page, under 10 records, ends further loading.
                        if (auditList.size() < pageSize) {
                            hasMoreData = false;
                        }
                        // A refresh replaces the items and a load-more appends to them.
                        if (isRefresh) {
                            items.clear();
                        }
                        items.addAll(auditList);
                        if (adapter == null) {
                            adapter = new MyAuditAdapter(mContext, items);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception lands here, not only JSON errors. The finally still records paging
                // and stops refreshing.
                e.printStackTrace();
            } finally {
                // Next page to fetch: 20 items gives 20/10+1 = 3, and a refresh gives 1.
                int pageFlag = isRefresh ? 0 : items.size();
                final int pageNo = pageFlag / pageSize + 1;
                // 记录当前分页
                AppPrefs.saveLongValue(mContext, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                AppPrefs.saveLongValue(mContext, AppConstants.LIST_COUNT_KEY, items.size());
                stopRefreshing();
            }
        }
    }

    /**
     * 获取条目点击事件
     */
    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Records that an item was opened. onResume reloads only while this value is 0.
                AppPrefs.saveLongValue(activity, AppConstants.MY_AUDIT_CHECK_KEY,
                        1);
                Intent it = null;
                // relationType selects the detail screen. Types "3"/"4" pass the id as "PID" and
                // the others as "orderId". Unknown types open nothing but are still marked read
                // below.
                String TAG = items.get(position).get("relationType");
                String POID = items.get(position).get("relationId");
                if (null != TAG) {
                    if ("1".equals(TAG)
                            || "2".equals(TAG)) {// 订单
                        it = new Intent(activity, OrderNoApproveActivity.class);
                        it.putExtra("orderId", POID);
                        startActivity(it);
                    } else if ("3".equals(TAG)
                            || "4".equals(TAG)) {// 机会
                        it = new Intent(activity, NewSalesDetailActivity.class);
                        it.putExtra("PID", POID);
                        startActivity(it);
                    } else if ("11".equals(TAG)
                            || "12".equals(TAG)) {// 合同
                        it = new Intent(activity, AgreementApproveActivity.class);
                        it.putExtra("orderId", POID);
                        startActivity(it);
                    }
                }
                String state = items.get(position).get("state");
                // Decrements only for unread items, and only after counts have been loaded.
                // pendingCount never goes below zero.
                if ("1".equals(state) && !firstLoad) {//未读条目消减
                    if (!pendingCount.equals("0")) {
                        pendingCount = String.valueOf(Integer.valueOf(pendingCount) - 1);
                    }
                    activity.updateUnreadCount(pendingCount, submitCount);
                }

                // The entry is rebuilt with state "2", so a second click does not decrement the
                // count again.
                Map<String, String> old = new HashMap<String, String>();
                old.put("createTime", items.get(position).get("createTime"));
                old.put("createUser", items.get(position).get("createUser"));
                old.put("createUserName", items.get(position).get("createUserName"));
                old.put("minphoto", items.get(position).get("minphoto"));
                old.put("receiveUser", items.get(position).get("receiveUser"));
                old.put("relationId", items.get(position).get("relationId"));
                old.put("relationType", items.get(position).get("relationType"));
                old.put("state", "2");
                old.put("tipsId", items.get(position).get("tipsId"));
                old.put("title", items.get(position).get("title"));
                old.put("auditState", items.get(position).get("auditState"));
                items.set(position, old);
                adapter.notifyDataSetChanged();
                // The list is updated locally before this request is sent with the user id,
                // relation id and type.
                new RequestTask().execute(localUserId, POID, TAG);
            }

        };

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetching with firstLoad set reinitialises the counts through setUnreadCounts.
        long MyAuditCheck = AppPrefs.getLongValue(activity, AppConstants.MY_AUDIT_CHECK_KEY);
        if (MyAuditCheck == 0) {
            firstLoad = true;//再一次拉取更新未读条目
            new AuditLoadTask().execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is any other activity.
        this.activity = (MyAuditActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);//解除绑定
    }

}
