/*
 * Shows the finance repayment plans as a paged list and opens a plan's detail screen on tap.
 * loadData starts PlanLoadTask, which fetches one page in the background and, on the UI thread,
 * parses the "records" array into the shared plans list, ten plans per page. isRefresh clears the
 * list first, and a page shorter than ten clears needReload so no more pages are offered. The add
 * button is hidden in initViews, but afterInit still wires it to the add-plan screen.
 */
package com.zenmeza.cn.activity.financial;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.activity.order.AddHuikuanMPlanActivity;
import com.zenmeza.cn.activity.order.HuikuanPlanDetailActivity;
import com.zenmeza.cn.adapter.ProceedsPlanAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.ProceedsPlan;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 财务回款中的回款计划
 */
public class FinancePlanActivity extends BaseFinanceActivity {

    /**
     * Shared with planAdapter and never replaced; mutate it in place only.
     */
    private List<ProceedsPlan> plans = new ArrayList<>();
    /**
     * Created on the first non-null page and then only notified, because plans is changed in
     * place.
     */
    ProceedsPlanAdapter planAdapter =  null;

    @Override
    public void initViews() {
        super.initViews();
        titleAdd.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, so it yields null before
                // any adapter is set; the null check then skips the tap.
                ProceedsPlan plan = (ProceedsPlan) ((ListView) parent).getItemAtPosition(position);
                if (plan == null) return;
                Intent intent = new Intent(context, HuikuanPlanDetailActivity.class);
                intent.putExtra("planId",plan.getPlanId());
                // The detail screen receives into_flag "1" along with the plan id.
                intent.putExtra("into_flag","1");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void afterInit() {
        titleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FinancePlanActivity.this, AddHuikuanMPlanActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData(String userId, String state, String start_date, String end_date,String departId) {
        // params[0] is the activity's userId field; params[1] is the searched user from the
        // argument.
        new PlanLoadTask().execute(new String[]{this.userId,userId,state,start_date,end_date,departId});
    }

    /**
     * Raw AsyncTask: the String[] handed to execute arrives unchanged as params, so the cast in
     * doInBackground holds.
     */
    private class PlanLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPlans((String []) params);
        }

        @Override
        protected void onPostExecute(Object res) {
            handlePlanResponse((String) res);
        }

        /**
         * Requests page 0 on refresh, otherwise plans.size()/10 + 1; with 30 plans loaded that is
         * page 4. Returns null if the call throws.
         */
        protected String requestPlans(String... params){
            String result = null;
            try{
                result = ApiRequests.queryProceedsPlanReport(params[0],String.valueOf(isRefresh ? 0 : (plans.size() / 10 + 1)), params[1], params[2], params[3], params[4], params[5]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handlePlanResponse(String response) {
            if (SessionManager.getInstance().handleResponseCode(context, response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Throws if "records" is absent; the catch logs it, and the finally block
                    // still runs.
                    String upgradeStr = obj.getString("records");
                    List<ProceedsPlan> plansList = new Gson().fromJson(upgradeStr, new TypeToken<List<ProceedsPlan>>() {
                    }.getType());
                    if (plansList != null) {
                        // For example, a page of four plans means no further page, and
                        // setHasMoreData(false) follows in the finally block.
                        if (plansList.size() < 10) needReload = false;
                        if (isRefresh) plans.clear();
                        plans.addAll(plansList);
                        if(planAdapter == null){
                            planAdapter = new ProceedsPlanAdapter(context,plans);
                            listView.setAdapter(planAdapter);
                        }else{
                            planAdapter.notifyDataSetChanged();
                        }
                        // shown again after an offline pull-down hid it
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // After a refresh this is 1. Otherwise it comes from the merged count, so 14
                    // plans give 2; it is saved together with the count.
                    int pageNo = (isRefresh ? 0 : plans.size()) / 10 + 1;
                    AppPrefs.saveLongValue(context, AppConstants.LIST_PAGE_NO_KEY, pageNo);
                    AppPrefs.saveLongValue(context, AppConstants.LIST_COUNT_KEY, plans.size());
                    // Ends whichever pull gesture started the load and applies the current
                    // needReload.
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onPullUpRefreshComplete();
                        mPullRefreshListView.onPullDownRefreshComplete();
                        mPullRefreshListView.setHasMoreData(needReload);
                    }
                }
            }
        }
    }
}
